package cn.mirevo.scrm.weworkmessage.model.pb;

import com.google.protobuf.GeneratedMessageLite;

public final class MediaInfo extends
        GeneratedMessageLite<MediaInfo, MediaInfo.Builder> implements
        MediaInfoOrBuilder {
    private MediaInfo() {
        fileid_ = com.google.protobuf.ByteString.EMPTY;
        md5_ = com.google.protobuf.ByteString.EMPTY;
        videoThumb_ = com.google.protobuf.ByteString.EMPTY;
    }

    /**
     * <code>uint32 type = 1;</code>
     */
    public static final int TYPE_FIELD_NUMBER = 1;
    private int type_;

    /**
     * <code>uint32 type = 1;</code>
     * @return The type.
     */
    @java.lang.Override
    public int getType() {
        return type_;
    }

    /**
     * <code>uint32 type = 1;</code>
     * @param value The type to set.
     */
    private void setType(int value) {

        type_ = value;
    }

    /**
     * <code>uint32 type = 1;</code>
     */
    private void clearType() {

        type_ = 0;
    }

    /**
     * <code>bytes fileid = 2;</code>
     */
    public static final int FILEID_FIELD_NUMBER = 2;
    private com.google.protobuf.ByteString fileid_;

    /**
     * <code>bytes fileid = 2;</code>
     * @return The fileid.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getFileid() {
        return fileid_;
    }

    /**
     * <code>bytes fileid = 2;</code>
     * @param value The fileid to set.
     */
    private void setFileid(com.google.protobuf.ByteString value) {
        java.lang.Class<?> valueClass = value.getClass();

        fileid_ = value;
    }

    /**
     * <code>bytes fileid = 2;</code>
     */
    private void clearFileid() {

        fileid_ = getDefaultInstance().getFileid();
    }

    /**
     * <code>uint32 videoLen = 4;</code>
     */
    public static final int VIDEOLEN_FIELD_NUMBER = 4;
    private int videoLen_;

    /**
     * <code>uint32 videoLen = 4;</code>
     * @return The videoLen.
     */
    @java.lang.Override
    public int getVideoLen() {
        return videoLen_;
    }

    /**
     * <code>uint32 videoLen = 4;</code>
     * @param value The videoLen to set.
     */
    private void setVideoLen(int value) {

        videoLen_ = value;
    }

    /**
     * <code>uint32 videoLen = 4;</code>
     */
    private void clearVideoLen() {

        videoLen_ = 0;
    }

    /**
     * <code>bytes md5 = 5;</code>
     */
    public static final int MD5_FIELD_NUMBER = 5;
    private com.google.protobuf.ByteString md5_;

    /**
     * <code>bytes md5 = 5;</code>
     * @return The md5.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getMd5() {
        return md5_;
    }

    /**
     * <code>bytes md5 = 5;</code>
     * @param value The md5 to set.
     */
    private void setMd5(com.google.protobuf.ByteString value) {
        java.lang.Class<?> valueClass = value.getClass();

        md5_ = value;
    }

    /**
     * <code>bytes md5 = 5;</code>
     */
    private void clearMd5() {

        md5_ = getDefaultInstance().getMd5();
    }

    /**
     * <code>uint32 size = 6;</code>
     */
    public static final int SIZE_FIELD_NUMBER = 6;
    private int size_;

    /**
     * <code>uint32 size = 6;</code>
     * @return The size.
     */
    @java.lang.Override
    public int getSize() {
        return size_;
    }

    /**
     * <code>uint32 size = 6;</code>
     * @param value The size to set.
     */
    private void setSize(int value) {

        size_ = value;
    }

    /**
     * <code>uint32 size = 6;</code>
     */
    private void clearSize() {

        size_ = 0;
    }

    /**
     * <code>uint32 storeType = 7;</code>
     */
    public static final int STORETYPE_FIELD_NUMBER = 7;
    private int storeType_;

    /**
     * <code>uint32 storeType = 7;</code>
     * @return The storeType.
     */
    @java.lang.Override
    public int getStoreType() {
        return storeType_;
    }

    /**
     * <code>uint32 storeType = 7;</code>
     * @param value The storeType to set.
     */
    private void setStoreType(int value) {

        storeType_ = value;
    }

    /**
     * <code>uint32 storeType = 7;</code>
     */
    private void clearStoreType() {

        storeType_ = 0;
    }

    /**
     * <pre>
     * 图片宽度
     * </pre>
     *
     * <code>uint32 width = 8;</code>
     */
    public static final int WIDTH_FIELD_NUMBER = 8;
    private int width_;

    /**
     * <pre>
     * 图片宽度
     * </pre>
     *
     * <code>uint32 width = 8;</code>
     * @return The width.
     */
    @java.lang.Override
    public int getWidth() {
        return width_;
    }

    /**
     * <pre>
     * 图片宽度
     * </pre>
     *
     * <code>uint32 width = 8;</code>
     * @param value The width to set.
     */
    private void setWidth(int value) {

        width_ = value;
    }

    /**
     * <pre>
     * 图片宽度
     * </pre>
     *
     * <code>uint32 width = 8;</code>
     */
    private void clearWidth() {

        width_ = 0;
    }

    /**
     * <pre>
     * 图片高度
     * </pre>
     *
     * <code>uint32 height = 9;</code>
     */
    public static final int HEIGHT_FIELD_NUMBER = 9;
    private int height_;

    /**
     * <pre>
     * 图片高度
     * </pre>
     *
     * <code>uint32 height = 9;</code>
     * @return The height.
     */
    @java.lang.Override
    public int getHeight() {
        return height_;
    }

    /**
     * <pre>
     * 图片高度
     * </pre>
     *
     * <code>uint32 height = 9;</code>
     * @param value The height to set.
     */
    private void setHeight(int value) {

        height_ = value;
    }

    /**
     * <pre>
     * 图片高度
     * </pre>
     *
     * <code>uint32 height = 9;</code>
     */
    private void clearHeight() {

        height_ = 0;
    }

    /**
     * <pre>
     * 音频大小
     * </pre>
     *
     * <code>uint32 audioLen = 10;</code>
     */
    public static final int AUDIOLEN_FIELD_NUMBER = 10;
    private int audioLen_;

    /**
     * <pre>
     * 音频大小
     * </pre>
     *
     * <code>uint32 audioLen = 10;</code>
     * @return The audioLen.
     */
    @java.lang.Override
    public int getAudioLen() {
        return audioLen_;
    }

    /**
     * <pre>
     * 音频大小
     * </pre>
     *
     * <code>uint32 audioLen = 10;</code>
     * @param value The audioLen to set.
     */
    private void setAudioLen(int value) {

        audioLen_ = value;
    }

    /**
     * <pre>
     * 音频大小
     * </pre>
     *
     * <code>uint32 audioLen = 10;</code>
     */
    private void clearAudioLen() {

        audioLen_ = 0;
    }

    /**
     * <pre>
     * 视频缩略图
     * </pre>
     *
     * <code>bytes videoThumb = 11;</code>
     */
    public static final int VIDEOTHUMB_FIELD_NUMBER = 11;
    private com.google.protobuf.ByteString videoThumb_;

    /**
     * <pre>
     * 视频缩略图
     * </pre>
     *
     * <code>bytes videoThumb = 11;</code>
     * @return The videoThumb.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getVideoThumb() {
        return videoThumb_;
    }

    /**
     * <pre>
     * 视频缩略图
     * </pre>
     *
     * <code>bytes videoThumb = 11;</code>
     * @param value The videoThumb to set.
     */
    private void setVideoThumb(com.google.protobuf.ByteString value) {
        java.lang.Class<?> valueClass = value.getClass();

        videoThumb_ = value;
    }

    /**
     * <pre>
     * 视频缩略图
     * </pre>
     *
     * <code>bytes videoThumb = 11;</code>
     */
    private void clearVideoThumb() {

        videoThumb_ = getDefaultInstance().getVideoThumb();
    }

    public static MediaInfo parseFrom(
            java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static MediaInfo parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static MediaInfo parseFrom(com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static MediaInfo parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static MediaInfo parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static MediaInfo parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static MediaInfo parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static MediaInfo parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static MediaInfo parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static MediaInfo parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static MediaInfo parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static MediaInfo parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(MediaInfo prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    MediaInfo, Builder> implements
            MediaInfoOrBuilder {
        // Construct using cn.mirevo.scrm.weworkmessage.model.pb.MediaInfo.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <code>uint32 type = 1;</code>
         * @return The type.
         */
        @java.lang.Override
        public int getType() {
            return instance.getType();
        }

        /**
         * <code>uint32 type = 1;</code>
         * @param value The type to set.
         * @return This builder for chaining.
         */
        public Builder setType(int value) {
            copyOnWrite();
            instance.setType(value);
            return this;
        }

        /**
         * <code>uint32 type = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearType() {
            copyOnWrite();
            instance.clearType();
            return this;
        }

        /**
         * <code>bytes fileid = 2;</code>
         * @return The fileid.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getFileid() {
            return instance.getFileid();
        }

        /**
         * <code>bytes fileid = 2;</code>
         * @param value The fileid to set.
         * @return This builder for chaining.
         */
        public Builder setFileid(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setFileid(value);
            return this;
        }

        /**
         * <code>bytes fileid = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearFileid() {
            copyOnWrite();
            instance.clearFileid();
            return this;
        }

        /**
         * <code>uint32 videoLen = 4;</code>
         * @return The videoLen.
         */
        @java.lang.Override
        public int getVideoLen() {
            return instance.getVideoLen();
        }

        /**
         * <code>uint32 videoLen = 4;</code>
         * @param value The videoLen to set.
         * @return This builder for chaining.
         */
        public Builder setVideoLen(int value) {
            copyOnWrite();
            instance.setVideoLen(value);
            return this;
        }

        /**
         * <code>uint32 videoLen = 4;</code>
         * @return This builder for chaining.
         */
        public Builder clearVideoLen() {
            copyOnWrite();
            instance.clearVideoLen();
            return this;
        }

        /**
         * <code>bytes md5 = 5;</code>
         * @return The md5.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getMd5() {
            return instance.getMd5();
        }

        /**
         * <code>bytes md5 = 5;</code>
         * @param value The md5 to set.
         * @return This builder for chaining.
         */
        public Builder setMd5(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setMd5(value);
            return this;
        }

        /**
         * <code>bytes md5 = 5;</code>
         * @return This builder for chaining.
         */
        public Builder clearMd5() {
            copyOnWrite();
            instance.clearMd5();
            return this;
        }

        /**
         * <code>uint32 size = 6;</code>
         * @return The size.
         */
        @java.lang.Override
        public int getSize() {
            return instance.getSize();
        }

        /**
         * <code>uint32 size = 6;</code>
         * @param value The size to set.
         * @return This builder for chaining.
         */
        public Builder setSize(int value) {
            copyOnWrite();
            instance.setSize(value);
            return this;
        }

        /**
         * <code>uint32 size = 6;</code>
         * @return This builder for chaining.
         */
        public Builder clearSize() {
            copyOnWrite();
            instance.clearSize();
            return this;
        }

        /**
         * <code>uint32 storeType = 7;</code>
         * @return The storeType.
         */
        @java.lang.Override
        public int getStoreType() {
            return instance.getStoreType();
        }

        /**
         * <code>uint32 storeType = 7;</code>
         * @param value The storeType to set.
         * @return This builder for chaining.
         */
        public Builder setStoreType(int value) {
            copyOnWrite();
            instance.setStoreType(value);
            return this;
        }

        /**
         * <code>uint32 storeType = 7;</code>
         * @return This builder for chaining.
         */
        public Builder clearStoreType() {
            copyOnWrite();
            instance.clearStoreType();
            return this;
        }

        /**
         * <pre>
         * 图片宽度
         * </pre>
         *
         * <code>uint32 width = 8;</code>
         * @return The width.
         */
        @java.lang.Override
        public int getWidth() {
            return instance.getWidth();
        }

        /**
         * <pre>
         * 图片宽度
         * </pre>
         *
         * <code>uint32 width = 8;</code>
         * @param value The width to set.
         * @return This builder for chaining.
         */
        public Builder setWidth(int value) {
            copyOnWrite();
            instance.setWidth(value);
            return this;
        }

        /**
         * <pre>
         * 图片宽度
         * </pre>
         *
         * <code>uint32 width = 8;</code>
         * @return This builder for chaining.
         */
        public Builder clearWidth() {
            copyOnWrite();
            instance.clearWidth();
            return this;
        }

        /**
         * <pre>
         * 图片高度
         * </pre>
         *
         * <code>uint32 height = 9;</code>
         * @return The height.
         */
        @java.lang.Override
        public int getHeight() {
            return instance.getHeight();
        }

        /**
         * <pre>
         * 图片高度
         * </pre>
         *
         * <code>uint32 height = 9;</code>
         * @param value The height to set.
         * @return This builder for chaining.
         */
        public Builder setHeight(int value) {
            copyOnWrite();
            instance.setHeight(value);
            return this;
        }

        /**
         * <pre>
         * 图片高度
         * </pre>
         *
         * <code>uint32 height = 9;</code>
         * @return This builder for chaining.
         */
        public Builder clearHeight() {
            copyOnWrite();
            instance.clearHeight();
            return this;
        }

        /**
         * <pre>
         * 音频大小
         * </pre>
         *
         * <code>uint32 audioLen = 10;</code>
         * @return The audioLen.
         */
        @java.lang.Override
        public int getAudioLen() {
            return instance.getAudioLen();
        }

        /**
         * <pre>
         * 音频大小
         * </pre>
         *
         * <code>uint32 audioLen = 10;</code>
         * @param value The audioLen to set.
         * @return This builder for chaining.
         */
        public Builder setAudioLen(int value) {
            copyOnWrite();
            instance.setAudioLen(value);
            return this;
        }

        /**
         * <pre>
         * 音频大小
         * </pre>
         *
         * <code>uint32 audioLen = 10;</code>
         * @return This builder for chaining.
         */
        public Builder clearAudioLen() {
            copyOnWrite();
            instance.clearAudioLen();
            return this;
        }

        /**
         * <pre>
         * 视频缩略图
         * </pre>
         *
         * <code>bytes videoThumb = 11;</code>
         * @return The videoThumb.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getVideoThumb() {
            return instance.getVideoThumb();
        }

        /**
         * <pre>
         * 视频缩略图
         * </pre>
         *
         * <code>bytes videoThumb = 11;</code>
         * @param value The videoThumb to set.
         * @return This builder for chaining.
         */
        public Builder setVideoThumb(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setVideoThumb(value);
            return this;
        }

        /**
         * <pre>
         * 视频缩略图
         * </pre>
         *
         * <code>bytes videoThumb = 11;</code>
         * @return This builder for chaining.
         */
        public Builder clearVideoThumb() {
            copyOnWrite();
            instance.clearVideoThumb();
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
                return new MediaInfo();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                java.lang.Object[] objects = new java.lang.Object[] {
                        "type_",
                        "fileid_",
                        "videoLen_",
                        "md5_",
                        "size_",
                        "storeType_",
                        "width_",
                        "height_",
                        "audioLen_",
                        "videoThumb_",
                };
                java.lang.String info =
                        "\u0000\n\u0000\u0000\u0001\u000b\n\u0000\u0000\u0000\u0001\u000b\u0002\n\u0004" +
                                "\u000b\u0005\n\u0006\u000b\u0007\u000b\b\u000b\t\u000b\n" +
                                "\u000b\u000b\n";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<MediaInfo> parser = PARSER;
                if (parser == null) {
                    synchronized (MediaInfo.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<MediaInfo>(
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


    private static final MediaInfo DEFAULT_INSTANCE;
    static {
        MediaInfo defaultInstance = new MediaInfo();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                MediaInfo.class, defaultInstance);
    }

    public static MediaInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<MediaInfo> PARSER;

    public static com.google.protobuf.Parser<MediaInfo> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
