package cn.mirevo.scrm.weworkmessage.model.pb;

public final class EmotionMessage extends
        com.google.protobuf.GeneratedMessageLite<
                EmotionMessage, EmotionMessage.Builder> implements
        // @@protoc_insertion_point(message_implements:EmotionMessage)
        EmotionMessageOrBuilder {
    private EmotionMessage() {
        url_ = com.google.protobuf.ByteString.EMPTY;
        fileId_ = com.google.protobuf.ByteString.EMPTY;
        aesKey_ = com.google.protobuf.ByteString.EMPTY;
        md5_ = com.google.protobuf.ByteString.EMPTY;
        description_ = com.google.protobuf.ByteString.EMPTY;
        groupId_ = com.google.protobuf.ByteString.EMPTY;
        staticUrl_ = com.google.protobuf.ByteString.EMPTY;
        randomUrl_ = com.google.protobuf.ByteString.EMPTY;
        wxEmotionBuffer_ = com.google.protobuf.ByteString.EMPTY;
        fromUrl_ = com.google.protobuf.ByteString.EMPTY;
        fromDes_ = com.google.protobuf.ByteString.EMPTY;
        wxSearchDocId_ = com.google.protobuf.ByteString.EMPTY;
        wxSearchKeyword_ = com.google.protobuf.ByteString.EMPTY;
        wxSearchSearchid_ = com.google.protobuf.ByteString.EMPTY;
    }
    public static final int URL_FIELD_NUMBER = 1;
    private com.google.protobuf.ByteString url_;
    /**
     * A emoticon original URL used to download the emoticon.
     * </p>
     *
     * <code>bytes url = 1;</code>
     * @return The url.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getUrl() {
        return url_;
    }
    /**
     * A emoticon original URL used to download the emoticon.
     * </p>
     *
     * <code>bytes url = 1;</code>
     * @param value The url to set.
     */
    private void setUrl(com.google.protobuf.ByteString value) {
        java.lang.Class<?> valueClass = value.getClass();
        url_ = value;
    }
    /**
     * A emoticon original URL used to download the emoticon.
     * </p>
     *
     * <code>bytes url = 1;</code>
     */
    private void clearUrl() {
        
        url_ = getDefaultInstance().getUrl();
    }

    public static final int TYPE_FIELD_NUMBER = 2;
    private int type_;
    /**
     * <code>int32 type = 2;</code>
     * @return The type.
     */
    @java.lang.Override
    public int getType() {
        return type_;
    }
    /**
     * <code>int32 type = 2;</code>
     * @param value The type to set.
     */
    private void setType(int value) {
        
        type_ = value;
    }
    /**
     * <code>int32 type = 2;</code>
     */
    private void clearType() {
        
        type_ = 0;
    }

    public static final int FILEID_FIELD_NUMBER = 3;
    private com.google.protobuf.ByteString fileId_;
    /**
     * A emoticon file name.
     * </p>
     *
     * <code>bytes FileId = 3;</code>
     * @return The fileId.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getFileId() {
        return fileId_;
    }
    /**
     * A emoticon file name.
     * </p>
     *
     * <code>bytes FileId = 3;</code>
     * @param value The fileId to set.
     */
    private void setFileId(com.google.protobuf.ByteString value) {
        java.lang.Class<?> valueClass = value.getClass();
        fileId_ = value;
    }
    /**
     * A emoticon file name.
     * </p>
     *
     * <code>bytes FileId = 3;</code>
     */
    private void clearFileId() {
        
        fileId_ = getDefaultInstance().getFileId();
    }

    public static final int SIZE_FIELD_NUMBER = 4;
    private long size_;
    /**
     * <code>uint64 size = 4;</code>
     * @return The size.
     */
    @java.lang.Override
    public long getSize() {
        return size_;
    }
    /**
     * <code>uint64 size = 4;</code>
     * @param value The size to set.
     */
    private void setSize(long value) {
        
        size_ = value;
    }
    /**
     * <code>uint64 size = 4;</code>
     */
    private void clearSize() {
        
        size_ = 0L;
    }

    public static final int AESKEY_FIELD_NUMBER = 5;
    private com.google.protobuf.ByteString aesKey_;
    /**
     * Parameters to use files.
     * </p>
     *
     * <code>bytes AesKey = 5;</code>
     * @return The aesKey.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getAesKey() {
        return aesKey_;
    }
    /**
     * Parameters to use files.
     * </p>
     *
     * <code>bytes AesKey = 5;</code>
     * @param value The aesKey to set.
     */
    private void setAesKey(com.google.protobuf.ByteString value) {
        java.lang.Class<?> valueClass = value.getClass();
        aesKey_ = value;
    }
    /**
     * Parameters to use files.
     * </p>
     *
     * <code>bytes AesKey = 5;</code>
     */
    private void clearAesKey() {
        
        aesKey_ = getDefaultInstance().getAesKey();
    }

    public static final int MD5_FIELD_NUMBER = 6;
    private com.google.protobuf.ByteString md5_;
    /**
     * <code>bytes md5 = 6;</code>
     * @return The md5.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getMd5() {
        return md5_;
    }
    /**
     * <code>bytes md5 = 6;</code>
     * @param value The md5 to set.
     */
    private void setMd5(com.google.protobuf.ByteString value) {
        java.lang.Class<?> valueClass = value.getClass();
        md5_ = value;
    }
    /**
     * <code>bytes md5 = 6;</code>
     */
    private void clearMd5() {
        
        md5_ = getDefaultInstance().getMd5();
    }

    public static final int WIDTH_FIELD_NUMBER = 7;
    private int width_;
    /**
     * <code>uint32 width = 7;</code>
     * @return The width.
     */
    @java.lang.Override
    public int getWidth() {
        return width_;
    }
    /**
     * <code>uint32 width = 7;</code>
     * @param value The width to set.
     */
    private void setWidth(int value) {
        
        width_ = value;
    }
    /**
     * <code>uint32 width = 7;</code>
     */
    private void clearWidth() {
        
        width_ = 0;
    }

    public static final int HEIGHT_FIELD_NUMBER = 8;
    private int height_;
    /**
     * <code>uint32 height = 8;</code>
     * @return The height.
     */
    @java.lang.Override
    public int getHeight() {
        return height_;
    }
    /**
     * <code>uint32 height = 8;</code>
     * @param value The height to set.
     */
    private void setHeight(int value) {
        
        height_ = value;
    }
    /**
     * <code>uint32 height = 8;</code>
     */
    private void clearHeight() {
        
        height_ = 0;
    }

    public static final int DESCRIPTION_FIELD_NUMBER = 9;
    private com.google.protobuf.ByteString description_;
    /**
     * Some emoji description information.
     * </p>
     *
     * <code>bytes description = 9;</code>
     * @return The description.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getDescription() {
        return description_;
    }
    /**
     * Some emoji description information.
     * </p>
     *
     * <code>bytes description = 9;</code>
     * @param value The description to set.
     */
    private void setDescription(com.google.protobuf.ByteString value) {
        java.lang.Class<?> valueClass = value.getClass();
        description_ = value;
    }
    /**
     * Some emoji description information.
     * </p>
     *
     * <code>bytes description = 9;</code>
     */
    private void clearDescription() {
        
        description_ = getDefaultInstance().getDescription();
    }

    public static final int GROUPID_FIELD_NUMBER = 10;
    private com.google.protobuf.ByteString groupId_;
    /**
     * Sometimes cp class emoticons have this field.
     * </p>
     *
     * <code>bytes groupid = 10;</code>
     * @return The groupId.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getGroupId() {
        return groupId_;
    }
    /**
     * Sometimes cp class emoticons have this field.
     * </p>
     *
     * <code>bytes groupid = 10;</code>
     * @param value The groupId to set.
     */
    private void setGroupId(com.google.protobuf.ByteString value) {
        java.lang.Class<?> valueClass = value.getClass();
        groupId_ = value;
    }
    /**
     * Sometimes cp class emoticons have this field.
     * </p>
     *
     * <code>bytes groupid = 10;</code>
     */
    private void clearGroupId() {
        
        groupId_ = getDefaultInstance().getGroupId();
    }

    public static final int SOURCETYPE_FIELD_NUMBER = 11;
    private int sourceType_;
    /**
     * <code>int32 sourcetype = 11;</code>
     * @return The sourceType.
     */
    @java.lang.Override
    public int getSourceType() {
        return sourceType_;
    }
    /**
     * <code>int32 sourcetype = 11;</code>
     * @param value The sourceType to set.
     */
    private void setSourceType(int value) {
        
        sourceType_ = value;
    }
    /**
     * <code>int32 sourcetype = 11;</code>
     */
    private void clearSourceType() {
        
        sourceType_ = 0;
    }

    public static final int STATICURL_FIELD_NUMBER = 12;
    private com.google.protobuf.ByteString staticUrl_;
    /**
     * When downloading the object, determine whether the URL ends with /0.
     * </p>
     *
     * <code>bytes staticurl = 12;</code>
     * @return The staticUrl.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getStaticUrl() {
        return staticUrl_;
    }
    /**
     * When downloading the object, determine whether the URL ends with /0.
     * </p>
     *
     * <code>bytes staticurl = 12;</code>
     * @param value The staticUrl to set.
     */
    private void setStaticUrl(com.google.protobuf.ByteString value) {
        java.lang.Class<?> valueClass = value.getClass();
        staticUrl_ = value;
    }
    /**
     * When downloading the object, determine whether the URL ends with /0.
     * </p>
     *
     * <code>bytes staticurl = 12;</code>
     */
    private void clearStaticUrl() {
        
        staticUrl_ = getDefaultInstance().getStaticUrl();
    }

    public static final int CREATETIME_FIELD_NUMBER = 13;
    private long createTime_;
    /**
     * <code>uint64 createtime = 13;</code>
     * @return The createTime.
     */
    @java.lang.Override
    public long getCreateTime() {
        return createTime_;
    }
    /**
     * <code>uint64 createtime = 13;</code>
     * @param value The createTime to set.
     */
    private void setCreateTime(long value) {
        
        createTime_ = value;
    }
    /**
     * <code>uint64 createtime = 13;</code>
     */
    private void clearCreateTime() {
        
        createTime_ = 0L;
    }

    public static final int SRC_FIELD_NUMBER = 14;
    private int src_;
    /**
     * <code>int32 src = 14;</code>
     * @return The src.
     */
    @java.lang.Override
    public int getSrc() {
        return src_;
    }
    /**
     * <code>int32 src = 14;</code>
     * @param value The src to set.
     */
    private void setSrc(int value) {
        
        src_ = value;
    }
    /**
     * <code>int32 src = 14;</code>
     */
    private void clearSrc() {
        
        src_ = 0;
    }

    public static final int RANDOMURL_FIELD_NUMBER = 15;
    private com.google.protobuf.ByteString randomUrl_;
    /**
     * A randomly generated URL. The meaning is not known.
     * </p>
     *
     * <code>bytes randomURL = 15;</code>
     * @return The randomUrl.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getRandomUrl() {
        return randomUrl_;
    }
    /**
     * A randomly generated URL. The meaning is not known.
     * </p>
     *
     * <code>bytes randomURL = 15;</code>
     * @param value The randomUrl to set.
     */
    private void setRandomUrl(com.google.protobuf.ByteString value) {
        java.lang.Class<?> valueClass = value.getClass();
        randomUrl_ = value;
    }
    /**
     * A randomly generated URL. The meaning is not known.
     * </p>
     *
     * <code>bytes randomURL = 15;</code>
     */
    private void clearRandomUrl() {
        
        randomUrl_ = getDefaultInstance().getRandomUrl();
    }

    public static final int WXEMOTIONBUFFER_FIELD_NUMBER = 16;
    private com.google.protobuf.ByteString wxEmotionBuffer_;
    /**
     * When transmitting image download parameters, this field is carried.
     * This flied appears as base64 string in HTTP protocol.
     * </p>
     *
     * <code>bytes WXEmotionBuffer = 16;</code>
     * @return The wxEmotionBuffer.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getWxEmotionBuffer() {
        return wxEmotionBuffer_;
    }
    /**
     * When transmitting image download parameters, this field is carried.
     * This flied appears as base64 string in HTTP protocol.
     * </p>
     *
     * <code>bytes WXEmotionBuffer = 16;</code>
     * @param value The wxEmotionBuffer to set.
     */
    private void setWxEmotionBuffer(com.google.protobuf.ByteString value) {
        java.lang.Class<?> valueClass = value.getClass();
        wxEmotionBuffer_ = value;
    }
    /**
     * When transmitting image download parameters, this field is carried.
     * This flied appears as base64 string in HTTP protocol.
     * </p>
     *
     * <code>bytes WXEmotionBuffer = 16;</code>
     */
    private void clearWxEmotionBuffer() {
        
        wxEmotionBuffer_ = getDefaultInstance().getWxEmotionBuffer();
    }

    public static final int FROMURL_FIELD_NUMBER = 17;
    private com.google.protobuf.ByteString fromUrl_;
    /**
     * See the style on WeChat and copy it to this field.
     * This flied appears as base64 string in HTTP protocol.
     * </p>
     *
     * <code>bytes fromURL = 17;</code>
     * @return The fromUrl.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getFromUrl() {
        return fromUrl_;
    }
    /**
     * See the style on WeChat and copy it to this field.
     * This flied appears as base64 string in HTTP protocol.
     * </p>
     *
     * <code>bytes fromURL = 17;</code>
     * @param value The fromUrl to set.
     */
    private void setFromUrl(com.google.protobuf.ByteString value) {
        java.lang.Class<?> valueClass = value.getClass();
        fromUrl_ = value;
    }
    /**
     * See the style on WeChat and copy it to this field.
     * This flied appears as base64 string in HTTP protocol.
     * </p>
     *
     * <code>bytes fromURL = 17;</code>
     */
    private void clearFromUrl() {
        
        fromUrl_ = getDefaultInstance().getFromUrl();
    }

    public static final int FROMDES_FIELD_NUMBER = 18;
    private com.google.protobuf.ByteString fromDes_;
    /**
     * The product ID of the WeChat emoticon.
     * </p>
     *
     * <code>bytes fromdes = 18;</code>
     * @return The fromDes.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getFromDes() {
        return fromDes_;
    }
    /**
     * The product ID of the WeChat emoticon.
     * </p>
     *
     * <code>bytes fromdes = 18;</code>
     * @param value The fromDes to set.
     */
    private void setFromDes(com.google.protobuf.ByteString value) {
        java.lang.Class<?> valueClass = value.getClass();
        fromDes_ = value;
    }
    /**
     * The product ID of the WeChat emoticon.
     * </p>
     *
     * <code>bytes fromdes = 18;</code>
     */
    private void clearFromDes() {
        
        fromDes_ = getDefaultInstance().getFromDes();
    }

    public static final int WXSEARCHDOCID_FIELD_NUMBER = 100;
    private com.google.protobuf.ByteString wxSearchDocId_;
    /**
     * <code>bytes WxSearchDocId = 100;</code>
     * @return The wxSearchDocId.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getWxSearchDocId() {
        return wxSearchDocId_;
    }
    /**
     * <code>bytes WxSearchDocId = 100;</code>
     * @param value The wxSearchDocId to set.
     */
    private void setWxSearchDocId(com.google.protobuf.ByteString value) {
        java.lang.Class<?> valueClass = value.getClass();
        wxSearchDocId_ = value;
    }
    /**
     * <code>bytes WxSearchDocId = 100;</code>
     */
    private void clearWxSearchDocId() {
        
        wxSearchDocId_ = getDefaultInstance().getWxSearchDocId();
    }

    public static final int WXSEARCHKEYWORD_FIELD_NUMBER = 101;
    private com.google.protobuf.ByteString wxSearchKeyword_;
    /**
     * <code>bytes WxSearchKeyword = 101;</code>
     * @return The wxSearchKeyword.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getWxSearchKeyword() {
        return wxSearchKeyword_;
    }
    /**
     * <code>bytes WxSearchKeyword = 101;</code>
     * @param value The wxSearchKeyword to set.
     */
    private void setWxSearchKeyword(com.google.protobuf.ByteString value) {
        java.lang.Class<?> valueClass = value.getClass();
        wxSearchKeyword_ = value;
    }
    /**
     * <code>bytes WxSearchKeyword = 101;</code>
     */
    private void clearWxSearchKeyword() {
        
        wxSearchKeyword_ = getDefaultInstance().getWxSearchKeyword();
    }

    public static final int WXSEARCHSEARCHID_FIELD_NUMBER = 102;
    private com.google.protobuf.ByteString wxSearchSearchid_;
    /**
     * <code>bytes WxSearchSearchid = 102;</code>
     * @return The wxSearchSearchid.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getWxSearchSearchid() {
        return wxSearchSearchid_;
    }
    /**
     * <code>bytes WxSearchSearchid = 102;</code>
     * @param value The wxSearchSearchid to set.
     */
    private void setWxSearchSearchid(com.google.protobuf.ByteString value) {
        java.lang.Class<?> valueClass = value.getClass();
        wxSearchSearchid_ = value;
    }
    /**
     * <code>bytes WxSearchSearchid = 102;</code>
     */
    private void clearWxSearchSearchid() {
        
        wxSearchSearchid_ = getDefaultInstance().getWxSearchSearchid();
    }

    public static final int WXSEARCHINDEX_FIELD_NUMBER = 103;
    private long wxSearchIndex_;
    /**
     * <code>uint64 WxSearchIndex = 103;</code>
     * @return The wxSearchIndex.
     */
    @java.lang.Override
    public long getWxSearchIndex() {
        return wxSearchIndex_;
    }
    /**
     * <code>uint64 WxSearchIndex = 103;</code>
     * @param value The wxSearchIndex to set.
     */
    private void setWxSearchIndex(long value) {
        
        wxSearchIndex_ = value;
    }
    /**
     * <code>uint64 WxSearchIndex = 103;</code>
     */
    private void clearWxSearchIndex() {
        
        wxSearchIndex_ = 0L;
    }

    public static EmotionMessage parseFrom(
            java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static EmotionMessage parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static EmotionMessage parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static EmotionMessage parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static EmotionMessage parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static EmotionMessage parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static EmotionMessage parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static EmotionMessage parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static EmotionMessage parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static EmotionMessage parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static EmotionMessage parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static EmotionMessage parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(EmotionMessage prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code EmotionMessage}
     */
    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    EmotionMessage, Builder> implements
            // @@protoc_insertion_point(builder_implements:EmotionMessage)
            EmotionMessageOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * A emoticon original URL used to download the emoticon.
         * </p>
         *
         * <code>bytes url = 1;</code>
         * @return The url.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getUrl() {
            return instance.getUrl();
        }
        /**
         * A emoticon original URL used to download the emoticon.
         * </p>
         *
         * <code>bytes url = 1;</code>
         * @param value The url to set.
         * @return This builder for chaining.
         */
        public Builder setUrl(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setUrl(value);
            return this;
        }
        /**
         * A emoticon original URL used to download the emoticon.
         * </p>
         *
         * <code>bytes url = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearUrl() {
            copyOnWrite();
            instance.clearUrl();
            return this;
        }

        /**
         * <code>int32 type = 2;</code>
         * @return The type.
         */
        @java.lang.Override
        public int getType() {
            return instance.getType();
        }
        /**
         * <code>int32 type = 2;</code>
         * @param value The type to set.
         * @return This builder for chaining.
         */
        public Builder setType(int value) {
            copyOnWrite();
            instance.setType(value);
            return this;
        }
        /**
         * <code>int32 type = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearType() {
            copyOnWrite();
            instance.clearType();
            return this;
        }

        /**
         * A emoticon file name.
         * </p>
         *
         * <code>bytes FileId = 3;</code>
         * @return The fileId.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getFileId() {
            return instance.getFileId();
        }
        /**
         * A emoticon file name.
         * </p>
         *
         * <code>bytes FileId = 3;</code>
         * @param value The fileId to set.
         * @return This builder for chaining.
         */
        public Builder setFileId(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setFileId(value);
            return this;
        }
        /**
         * A emoticon file name.
         * </p>
         *
         * <code>bytes FileId = 3;</code>
         * @return This builder for chaining.
         */
        public Builder clearFileId() {
            copyOnWrite();
            instance.clearFileId();
            return this;
        }

        /**
         * <code>uint64 size = 4;</code>
         * @return The size.
         */
        @java.lang.Override
        public long getSize() {
            return instance.getSize();
        }
        /**
         * <code>uint64 size = 4;</code>
         * @param value The size to set.
         * @return This builder for chaining.
         */
        public Builder setSize(long value) {
            copyOnWrite();
            instance.setSize(value);
            return this;
        }
        /**
         * <code>uint64 size = 4;</code>
         * @return This builder for chaining.
         */
        public Builder clearSize() {
            copyOnWrite();
            instance.clearSize();
            return this;
        }

        /**
         * Parameters to use files.
         * </p>
         *
         * <code>bytes AesKey = 5;</code>
         * @return The aesKey.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getAesKey() {
            return instance.getAesKey();
        }
        /**
         * Parameters to use files.
         * </p>
         *
         * <code>bytes AesKey = 5;</code>
         * @param value The aesKey to set.
         * @return This builder for chaining.
         */
        public Builder setAesKey(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setAesKey(value);
            return this;
        }
        /**
         * Parameters to use files.
         * </p>
         *
         * <code>bytes AesKey = 5;</code>
         * @return This builder for chaining.
         */
        public Builder clearAesKey() {
            copyOnWrite();
            instance.clearAesKey();
            return this;
        }

        /**
         * <code>bytes md5 = 6;</code>
         * @return The md5.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getMd5() {
            return instance.getMd5();
        }
        /**
         * <code>bytes md5 = 6;</code>
         * @param value The md5 to set.
         * @return This builder for chaining.
         */
        public Builder setMd5(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setMd5(value);
            return this;
        }
        /**
         * <code>bytes md5 = 6;</code>
         * @return This builder for chaining.
         */
        public Builder clearMd5() {
            copyOnWrite();
            instance.clearMd5();
            return this;
        }

        /**
         * <code>uint32 width = 7;</code>
         * @return The width.
         */
        @java.lang.Override
        public int getWidth() {
            return instance.getWidth();
        }
        /**
         * <code>uint32 width = 7;</code>
         * @param value The width to set.
         * @return This builder for chaining.
         */
        public Builder setWidth(int value) {
            copyOnWrite();
            instance.setWidth(value);
            return this;
        }
        /**
         * <code>uint32 width = 7;</code>
         * @return This builder for chaining.
         */
        public Builder clearWidth() {
            copyOnWrite();
            instance.clearWidth();
            return this;
        }

        /**
         * <code>uint32 height = 8;</code>
         * @return The height.
         */
        @java.lang.Override
        public int getHeight() {
            return instance.getHeight();
        }
        /**
         * <code>uint32 height = 8;</code>
         * @param value The height to set.
         * @return This builder for chaining.
         */
        public Builder setHeight(int value) {
            copyOnWrite();
            instance.setHeight(value);
            return this;
        }
        /**
         * <code>uint32 height = 8;</code>
         * @return This builder for chaining.
         */
        public Builder clearHeight() {
            copyOnWrite();
            instance.clearHeight();
            return this;
        }

        /**
         * Some emoji description information.
         * </p>
         *
         * <code>bytes description = 9;</code>
         * @return The description.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getDescription() {
            return instance.getDescription();
        }
        /**
         * Some emoji description information.
         * </p>
         *
         * <code>bytes description = 9;</code>
         * @param value The description to set.
         * @return This builder for chaining.
         */
        public Builder setDescription(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setDescription(value);
            return this;
        }
        /**
         * Some emoji description information.
         * </p>
         *
         * <code>bytes description = 9;</code>
         * @return This builder for chaining.
         */
        public Builder clearDescription() {
            copyOnWrite();
            instance.clearDescription();
            return this;
        }

        /**
         * Sometimes cp class emoticons have this field.
         * </p>
         *
         * <code>bytes groupid = 10;</code>
         * @return The groupId.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getGroupId() {
            return instance.getGroupId();
        }
        /**
         * Sometimes cp class emoticons have this field.
         * </p>
         *
         * <code>bytes groupid = 10;</code>
         * @param value The groupId to set.
         * @return This builder for chaining.
         */
        public Builder setGroupId(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setGroupId(value);
            return this;
        }
        /**
         * Sometimes cp class emoticons have this field.
         * </p>
         *
         * <code>bytes groupid = 10;</code>
         * @return This builder for chaining.
         */
        public Builder clearGroupId() {
            copyOnWrite();
            instance.clearGroupId();
            return this;
        }

        /**
         * <code>int32 sourcetype = 11;</code>
         * @return The sourceType.
         */
        @java.lang.Override
        public int getSourceType() {
            return instance.getSourceType();
        }
        /**
         * <code>int32 sourcetype = 11;</code>
         * @param value The sourceType to set.
         * @return This builder for chaining.
         */
        public Builder setSourceType(int value) {
            copyOnWrite();
            instance.setSourceType(value);
            return this;
        }
        /**
         * <code>int32 sourcetype = 11;</code>
         * @return This builder for chaining.
         */
        public Builder clearSourceType() {
            copyOnWrite();
            instance.clearSourceType();
            return this;
        }

        /**
         * When downloading the object, determine whether the URL ends with /0.
         * </p>
         *
         * <code>bytes staticurl = 12;</code>
         * @return The staticUrl.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getStaticUrl() {
            return instance.getStaticUrl();
        }
        /**
         * When downloading the object, determine whether the URL ends with /0.
         * </p>
         *
         * <code>bytes staticurl = 12;</code>
         * @param value The staticUrl to set.
         * @return This builder for chaining.
         */
        public Builder setStaticUrl(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setStaticUrl(value);
            return this;
        }
        /**
         * When downloading the object, determine whether the URL ends with /0.
         * </p>
         *
         * <code>bytes staticurl = 12;</code>
         * @return This builder for chaining.
         */
        public Builder clearStaticUrl() {
            copyOnWrite();
            instance.clearStaticUrl();
            return this;
        }

        /**
         * <code>uint64 createtime = 13;</code>
         * @return The createTime.
         */
        @java.lang.Override
        public long getCreateTime() {
            return instance.getCreateTime();
        }
        /**
         * <code>uint64 createtime = 13;</code>
         * @param value The createTime to set.
         * @return This builder for chaining.
         */
        public Builder setCreateTime(long value) {
            copyOnWrite();
            instance.setCreateTime(value);
            return this;
        }
        /**
         * <code>uint64 createtime = 13;</code>
         * @return This builder for chaining.
         */
        public Builder clearCreateTime() {
            copyOnWrite();
            instance.clearCreateTime();
            return this;
        }

        /**
         * <code>int32 src = 14;</code>
         * @return The src.
         */
        @java.lang.Override
        public int getSrc() {
            return instance.getSrc();
        }
        /**
         * <code>int32 src = 14;</code>
         * @param value The src to set.
         * @return This builder for chaining.
         */
        public Builder setSrc(int value) {
            copyOnWrite();
            instance.setSrc(value);
            return this;
        }
        /**
         * <code>int32 src = 14;</code>
         * @return This builder for chaining.
         */
        public Builder clearSrc() {
            copyOnWrite();
            instance.clearSrc();
            return this;
        }

        /**
         * A randomly generated URL. The meaning is not known.
         * </p>
         *
         * <code>bytes randomURL = 15;</code>
         * @return The randomUrl.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getRandomUrl() {
            return instance.getRandomUrl();
        }
        /**
         * A randomly generated URL. The meaning is not known.
         * </p>
         *
         * <code>bytes randomURL = 15;</code>
         * @param value The randomUrl to set.
         * @return This builder for chaining.
         */
        public Builder setRandomUrl(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setRandomUrl(value);
            return this;
        }
        /**
         * A randomly generated URL. The meaning is not known.
         * </p>
         *
         * <code>bytes randomURL = 15;</code>
         * @return This builder for chaining.
         */
        public Builder clearRandomUrl() {
            copyOnWrite();
            instance.clearRandomUrl();
            return this;
        }

        /**
         * When transmitting image download parameters, this field is carried.
         * This flied appears as base64 string in HTTP protocol.
         * </p>
         *
         * <code>bytes WXEmotionBuffer = 16;</code>
         * @return The wxEmotionBuffer.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getWxEmotionBuffer() {
            return instance.getWxEmotionBuffer();
        }
        /**
         * When transmitting image download parameters, this field is carried.
         * This flied appears as base64 string in HTTP protocol.
         * </p>
         *
         * <code>bytes WXEmotionBuffer = 16;</code>
         * @param value The wxEmotionBuffer to set.
         * @return This builder for chaining.
         */
        public Builder setWxEmotionBuffer(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setWxEmotionBuffer(value);
            return this;
        }
        /**
         * When transmitting image download parameters, this field is carried.
         * This flied appears as base64 string in HTTP protocol.
         * </p>
         *
         * <code>bytes WXEmotionBuffer = 16;</code>
         * @return This builder for chaining.
         */
        public Builder clearWxEmotionBuffer() {
            copyOnWrite();
            instance.clearWxEmotionBuffer();
            return this;
        }

        /**
         * See the style on WeChat and copy it to this field.
         * This flied appears as base64 string in HTTP protocol.
         * </p>
         *
         * <code>bytes fromURL = 17;</code>
         * @return The fromUrl.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getFromUrl() {
            return instance.getFromUrl();
        }
        /**
         * See the style on WeChat and copy it to this field.
         * This flied appears as base64 string in HTTP protocol.
         * </p>
         *
         * <code>bytes fromURL = 17;</code>
         * @param value The fromUrl to set.
         * @return This builder for chaining.
         */
        public Builder setFromUrl(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setFromUrl(value);
            return this;
        }
        /**
         * See the style on WeChat and copy it to this field.
         * This flied appears as base64 string in HTTP protocol.
         * </p>
         *
         * <code>bytes fromURL = 17;</code>
         * @return This builder for chaining.
         */
        public Builder clearFromUrl() {
            copyOnWrite();
            instance.clearFromUrl();
            return this;
        }

        /**
         * The product ID of the WeChat emoticon.
         * </p>
         *
         * <code>bytes fromdes = 18;</code>
         * @return The fromDes.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getFromDes() {
            return instance.getFromDes();
        }
        /**
         * The product ID of the WeChat emoticon.
         * </p>
         *
         * <code>bytes fromdes = 18;</code>
         * @param value The fromDes to set.
         * @return This builder for chaining.
         */
        public Builder setFromDes(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setFromDes(value);
            return this;
        }
        /**
         * The product ID of the WeChat emoticon.
         * </p>
         *
         * <code>bytes fromdes = 18;</code>
         * @return This builder for chaining.
         */
        public Builder clearFromDes() {
            copyOnWrite();
            instance.clearFromDes();
            return this;
        }

        /**
         * <code>bytes WxSearchDocId = 100;</code>
         * @return The wxSearchDocId.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getWxSearchDocId() {
            return instance.getWxSearchDocId();
        }
        /**
         * <code>bytes WxSearchDocId = 100;</code>
         * @param value The wxSearchDocId to set.
         * @return This builder for chaining.
         */
        public Builder setWxSearchDocId(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setWxSearchDocId(value);
            return this;
        }
        /**
         * <code>bytes WxSearchDocId = 100;</code>
         * @return This builder for chaining.
         */
        public Builder clearWxSearchDocId() {
            copyOnWrite();
            instance.clearWxSearchDocId();
            return this;
        }

        /**
         * <code>bytes WxSearchKeyword = 101;</code>
         * @return The wxSearchKeyword.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getWxSearchKeyword() {
            return instance.getWxSearchKeyword();
        }
        /**
         * <code>bytes WxSearchKeyword = 101;</code>
         * @param value The wxSearchKeyword to set.
         * @return This builder for chaining.
         */
        public Builder setWxSearchKeyword(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setWxSearchKeyword(value);
            return this;
        }
        /**
         * <code>bytes WxSearchKeyword = 101;</code>
         * @return This builder for chaining.
         */
        public Builder clearWxSearchKeyword() {
            copyOnWrite();
            instance.clearWxSearchKeyword();
            return this;
        }

        /**
         * <code>bytes WxSearchSearchid = 102;</code>
         * @return The wxSearchSearchid.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getWxSearchSearchid() {
            return instance.getWxSearchSearchid();
        }
        /**
         * <code>bytes WxSearchSearchid = 102;</code>
         * @param value The wxSearchSearchid to set.
         * @return This builder for chaining.
         */
        public Builder setWxSearchSearchid(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setWxSearchSearchid(value);
            return this;
        }
        /**
         * <code>bytes WxSearchSearchid = 102;</code>
         * @return This builder for chaining.
         */
        public Builder clearWxSearchSearchid() {
            copyOnWrite();
            instance.clearWxSearchSearchid();
            return this;
        }

        /**
         * <code>uint64 WxSearchIndex = 103;</code>
         * @return The wxSearchIndex.
         */
        @java.lang.Override
        public long getWxSearchIndex() {
            return instance.getWxSearchIndex();
        }
        /**
         * <code>uint64 WxSearchIndex = 103;</code>
         * @param value The wxSearchIndex to set.
         * @return This builder for chaining.
         */
        public Builder setWxSearchIndex(long value) {
            copyOnWrite();
            instance.setWxSearchIndex(value);
            return this;
        }
        /**
         * <code>uint64 WxSearchIndex = 103;</code>
         * @return This builder for chaining.
         */
        public Builder clearWxSearchIndex() {
            copyOnWrite();
            instance.clearWxSearchIndex();
            return this;
        }

        // @@protoc_insertion_point(builder_scope:EmotionMessage)
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            java.lang.Object arg0, java.lang.Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new EmotionMessage();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                java.lang.Object[] objects = new java.lang.Object[] {
                        "url_",
                        "type_",
                        "fileId_",
                        "size_",
                        "aesKey_",
                        "md5_",
                        "width_",
                        "height_",
                        "description_",
                        "groupId_",
                        "sourceType_",
                        "staticUrl_",
                        "createTime_",
                        "src_",
                        "randomUrl_",
                        "wxEmotionBuffer_",
                        "fromUrl_",
                        "fromDes_",
                        "wxSearchDocId_",
                        "wxSearchKeyword_",
                        "wxSearchSearchid_",
                        "wxSearchIndex_",
                };
                java.lang.String info =
                        "\u0000\u0016\u0000\u0000\u0001g\u0016\u0000\u0000\u0000" +
                        "\u0001\n\u0002\u0004\u0003\n\u0004\u0003\u0005\n\u0006\n\u0007\u000b" +
                        "\b\u000b\t\n\n\n\u000b\u0004\f\n\r\u0003\u000e\u0004\u000f" +
                        "\n\u0010\n\u0011\n\u0012\nd\ne\nf\n" +
                        "g\u0003";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<EmotionMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (EmotionMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<EmotionMessage>(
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


    // @@protoc_insertion_point(class_scope:EmotionMessage)
    private static final EmotionMessage DEFAULT_INSTANCE;
    static {
        EmotionMessage defaultInstance = new EmotionMessage();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                EmotionMessage.class, defaultInstance);
    }

    public static EmotionMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<EmotionMessage> PARSER;

    public static com.google.protobuf.Parser<EmotionMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
