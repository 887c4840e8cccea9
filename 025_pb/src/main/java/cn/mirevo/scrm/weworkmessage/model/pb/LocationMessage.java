package cn.mirevo.scrm.weworkmessage.model.pb;

import com.google.protobuf.GeneratedMessageLite;

/**
 * <pre>
 * 消息类型： 地理位置
 * </pre>
 */
public final class LocationMessage extends
        GeneratedMessageLite<LocationMessage, LocationMessage.Builder> implements
        LocationMessageOrBuilder {
    private LocationMessage() {
        address_ = com.google.protobuf.ByteString.EMPTY;
        title_ = com.google.protobuf.ByteString.EMPTY;
        staticMapUrl_ = com.google.protobuf.ByteString.EMPTY;
    }

    /**
     * <pre>
     * 经度
     * </pre>
     *
     * <code>double longitude = 1;</code>
     */
    public static final int LONGITUDE_FIELD_NUMBER = 1;
    private double longitude_;

    /**
     * <pre>
     * 经度
     * </pre>
     *
     * <code>double longitude = 1;</code>
     * @return The longitude.
     */
    @java.lang.Override
    public double getLongitude() {
        return longitude_;
    }

    /**
     * <pre>
     * 经度
     * </pre>
     *
     * <code>double longitude = 1;</code>
     * @param value The longitude to set.
     */
    private void setLongitude(double value) {

        longitude_ = value;
    }

    /**
     * <pre>
     * 经度
     * </pre>
     *
     * <code>double longitude = 1;</code>
     */
    private void clearLongitude() {

        longitude_ = 0D;
    }

    /**
     * <pre>
     * 纬度
     * </pre>
     *
     * <code>double latitude = 2;</code>
     */
    public static final int LATITUDE_FIELD_NUMBER = 2;
    private double latitude_;

    /**
     * <pre>
     * 纬度
     * </pre>
     *
     * <code>double latitude = 2;</code>
     * @return The latitude.
     */
    @java.lang.Override
    public double getLatitude() {
        return latitude_;
    }

    /**
     * <pre>
     * 纬度
     * </pre>
     *
     * <code>double latitude = 2;</code>
     * @param value The latitude to set.
     */
    private void setLatitude(double value) {

        latitude_ = value;
    }

    /**
     * <pre>
     * 纬度
     * </pre>
     *
     * <code>double latitude = 2;</code>
     */
    private void clearLatitude() {

        latitude_ = 0D;
    }

    /**
     * <pre>
     * 详细地址
     * </pre>
     *
     * <code>bytes address = 3;</code>
     */
    public static final int ADDRESS_FIELD_NUMBER = 3;
    private com.google.protobuf.ByteString address_;

    /**
     * <pre>
     * 详细地址
     * </pre>
     *
     * <code>bytes address = 3;</code>
     * @return The address.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getAddress() {
        return address_;
    }

    /**
     * <pre>
     * 详细地址
     * </pre>
     *
     * <code>bytes address = 3;</code>
     * @param value The address to set.
     */
    private void setAddress(com.google.protobuf.ByteString value) {
        java.lang.Class<?> valueClass = value.getClass();

        address_ = value;
    }

    /**
     * <pre>
     * 详细地址
     * </pre>
     *
     * <code>bytes address = 3;</code>
     */
    private void clearAddress() {

        address_ = getDefaultInstance().getAddress();
    }

    /**
     * <pre>
     * 地址标题
     * </pre>
     *
     * <code>bytes title = 4;</code>
     */
    public static final int TITLE_FIELD_NUMBER = 4;
    private com.google.protobuf.ByteString title_;

    /**
     * <pre>
     * 地址标题
     * </pre>
     *
     * <code>bytes title = 4;</code>
     * @return The title.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getTitle() {
        return title_;
    }

    /**
     * <pre>
     * 地址标题
     * </pre>
     *
     * <code>bytes title = 4;</code>
     * @param value The title to set.
     */
    private void setTitle(com.google.protobuf.ByteString value) {
        java.lang.Class<?> valueClass = value.getClass();

        title_ = value;
    }

    /**
     * <pre>
     * 地址标题
     * </pre>
     *
     * <code>bytes title = 4;</code>
     */
    private void clearTitle() {

        title_ = getDefaultInstance().getTitle();
    }

    /**
     * <pre>
     * 地理位置图缩放级别(数字越大，图越大)
     * </pre>
     *
     * <code>double zoom = 5;</code>
     */
    public static final int ZOOM_FIELD_NUMBER = 5;
    private double zoom_;

    /**
     * <pre>
     * 地理位置图缩放级别(数字越大，图越大)
     * </pre>
     *
     * <code>double zoom = 5;</code>
     * @return The zoom.
     */
    @java.lang.Override
    public double getZoom() {
        return zoom_;
    }

    /**
     * <pre>
     * 地理位置图缩放级别(数字越大，图越大)
     * </pre>
     *
     * <code>double zoom = 5;</code>
     * @param value The zoom to set.
     */
    private void setZoom(double value) {

        zoom_ = value;
    }

    /**
     * <pre>
     * 地理位置图缩放级别(数字越大，图越大)
     * </pre>
     *
     * <code>double zoom = 5;</code>
     */
    private void clearZoom() {

        zoom_ = 0D;
    }

    /**
     * <pre>
     * 地理位置图地址
     * </pre>
     *
     * <code>bytes staticMapUrl = 6;</code>
     */
    public static final int STATICMAPURL_FIELD_NUMBER = 6;
    private com.google.protobuf.ByteString staticMapUrl_;

    /**
     * <pre>
     * 地理位置图地址
     * </pre>
     *
     * <code>bytes staticMapUrl = 6;</code>
     * @return The staticMapUrl.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getStaticMapUrl() {
        return staticMapUrl_;
    }

    /**
     * <pre>
     * 地理位置图地址
     * </pre>
     *
     * <code>bytes staticMapUrl = 6;</code>
     * @param value The staticMapUrl to set.
     */
    private void setStaticMapUrl(com.google.protobuf.ByteString value) {
        java.lang.Class<?> valueClass = value.getClass();

        staticMapUrl_ = value;
    }

    /**
     * <pre>
     * 地理位置图地址
     * </pre>
     *
     * <code>bytes staticMapUrl = 6;</code>
     */
    private void clearStaticMapUrl() {

        staticMapUrl_ = getDefaultInstance().getStaticMapUrl();
    }

    public static LocationMessage parseFrom(
            java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static LocationMessage parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static LocationMessage parseFrom(com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static LocationMessage parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static LocationMessage parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static LocationMessage parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static LocationMessage parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static LocationMessage parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static LocationMessage parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static LocationMessage parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static LocationMessage parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static LocationMessage parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(LocationMessage prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * <pre>
     * 消息类型： 地理位置
     * </pre>
     */
    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    LocationMessage, Builder> implements
            LocationMessageOrBuilder {
        // Construct using cn.mirevo.scrm.weworkmessage.model.pb.LocationMessage.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <pre>
         * 经度
         * </pre>
         *
         * <code>double longitude = 1;</code>
         * @return The longitude.
         */
        @java.lang.Override
        public double getLongitude() {
            return instance.getLongitude();
        }

        /**
         * <pre>
         * 经度
         * </pre>
         *
         * <code>double longitude = 1;</code>
         * @param value The longitude to set.
         * @return This builder for chaining.
         */
        public Builder setLongitude(double value) {
            copyOnWrite();
            instance.setLongitude(value);
            return this;
        }

        /**
         * <pre>
         * 经度
         * </pre>
         *
         * <code>double longitude = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearLongitude() {
            copyOnWrite();
            instance.clearLongitude();
            return this;
        }

        /**
         * <pre>
         * 纬度
         * </pre>
         *
         * <code>double latitude = 2;</code>
         * @return The latitude.
         */
        @java.lang.Override
        public double getLatitude() {
            return instance.getLatitude();
        }

        /**
         * <pre>
         * 纬度
         * </pre>
         *
         * <code>double latitude = 2;</code>
         * @param value The latitude to set.
         * @return This builder for chaining.
         */
        public Builder setLatitude(double value) {
            copyOnWrite();
            instance.setLatitude(value);
            return this;
        }

        /**
         * <pre>
         * 纬度
         * </pre>
         *
         * <code>double latitude = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearLatitude() {
            copyOnWrite();
            instance.clearLatitude();
            return this;
        }

        /**
         * <pre>
         * 详细地址
         * </pre>
         *
         * <code>bytes address = 3;</code>
         * @return The address.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getAddress() {
            return instance.getAddress();
        }

        /**
         * <pre>
         * 详细地址
         * </pre>
         *
         * <code>bytes address = 3;</code>
         * @param value The address to set.
         * @return This builder for chaining.
         */
        public Builder setAddress(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setAddress(value);
            return this;
        }

        /**
         * <pre>
         * 详细地址
         * </pre>
         *
         * <code>bytes address = 3;</code>
         * @return This builder for chaining.
         */
        public Builder clearAddress() {
            copyOnWrite();
            instance.clearAddress();
            return this;
        }

        /**
         * <pre>
         * 地址标题
         * </pre>
         *
         * <code>bytes title = 4;</code>
         * @return The title.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getTitle() {
            return instance.getTitle();
        }

        /**
         * <pre>
         * 地址标题
         * </pre>
         *
         * <code>bytes title = 4;</code>
         * @param value The title to set.
         * @return This builder for chaining.
         */
        public Builder setTitle(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setTitle(value);
            return this;
        }

        /**
         * <pre>
         * 地址标题
         * </pre>
         *
         * <code>bytes title = 4;</code>
         * @return This builder for chaining.
         */
        public Builder clearTitle() {
            copyOnWrite();
            instance.clearTitle();
            return this;
        }

        /**
         * <pre>
         * 地理位置图缩放级别(数字越大，图越大)
         * </pre>
         *
         * <code>double zoom = 5;</code>
         * @return The zoom.
         */
        @java.lang.Override
        public double getZoom() {
            return instance.getZoom();
        }

        /**
         * <pre>
         * 地理位置图缩放级别(数字越大，图越大)
         * </pre>
         *
         * <code>double zoom = 5;</code>
         * @param value The zoom to set.
         * @return This builder for chaining.
         */
        public Builder setZoom(double value) {
            copyOnWrite();
            instance.setZoom(value);
            return this;
        }

        /**
         * <pre>
         * 地理位置图缩放级别(数字越大，图越大)
         * </pre>
         *
         * <code>double zoom = 5;</code>
         * @return This builder for chaining.
         */
        public Builder clearZoom() {
            copyOnWrite();
            instance.clearZoom();
            return this;
        }

        /**
         * <pre>
         * 地理位置图地址
         * </pre>
         *
         * <code>bytes staticMapUrl = 6;</code>
         * @return The staticMapUrl.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getStaticMapUrl() {
            return instance.getStaticMapUrl();
        }

        /**
         * <pre>
         * 地理位置图地址
         * </pre>
         *
         * <code>bytes staticMapUrl = 6;</code>
         * @param value The staticMapUrl to set.
         * @return This builder for chaining.
         */
        public Builder setStaticMapUrl(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setStaticMapUrl(value);
            return this;
        }

        /**
         * <pre>
         * 地理位置图地址
         * </pre>
         *
         * <code>bytes staticMapUrl = 6;</code>
         * @return This builder for chaining.
         */
        public Builder clearStaticMapUrl() {
            copyOnWrite();
            instance.clearStaticMapUrl();
            return this;
        }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            java.lang.Object arg0, java.lang.Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new LocationMessage();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                java.lang.Object[] objects = new java.lang.Object[] {
                        "longitude_",
                        "latitude_",
                        "address_",
                        "title_",
                        "zoom_",
                        "staticMapUrl_",
                };
                java.lang.String info =
                        "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\u0000\u0002" +
                                "\u0000\u0003\n\u0004\n\u0005\u0000\u0006\n";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<LocationMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (LocationMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<LocationMessage>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }


    private static final LocationMessage DEFAULT_INSTANCE;
    static {
        LocationMessage defaultInstance = new LocationMessage();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                LocationMessage.class, defaultInstance);
    }

    public static LocationMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<LocationMessage> PARSER;

    public static com.google.protobuf.Parser<LocationMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
