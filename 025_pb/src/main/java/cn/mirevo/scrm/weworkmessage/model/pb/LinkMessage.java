package cn.mirevo.scrm.weworkmessage.model.pb;

import com.google.protobuf.GeneratedMessageLite;

public final class LinkMessage extends
    GeneratedMessageLite<
        LinkMessage, LinkMessage.Builder> implements
    LinkMessageOrBuilder {
  private LinkMessage() {
    linkUrl_ = com.google.protobuf.ByteString.EMPTY;
    imageUrl_ = com.google.protobuf.ByteString.EMPTY;
    title_ = com.google.protobuf.ByteString.EMPTY;
    description_ = com.google.protobuf.ByteString.EMPTY;
    imageData_ = com.google.protobuf.ByteString.EMPTY;
  }
  public static final int LINKURL_FIELD_NUMBER = 1;
  private com.google.protobuf.ByteString linkUrl_;
  /**
   * <pre>
   * 这个是url属性
   * </pre>
   *
   * <code>bytes linkUrl = 1;</code>
   * @return The linkUrl.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString getLinkUrl() {
    return linkUrl_;
  }
  /**
   * <pre>
   * 这个是url属性
   * </pre>
   *
   * <code>bytes linkUrl = 1;</code>
   * @param value The linkUrl to set.
   */
  private void setLinkUrl(com.google.protobuf.ByteString value) {
    value.getClass();

    linkUrl_ = value;
  }
  /**
   * <pre>
   * 这个是url属性
   * </pre>
   *
   * <code>bytes linkUrl = 1;</code>
   */
  private void clearLinkUrl() {

    linkUrl_ = getDefaultInstance().getLinkUrl();
  }

  public static final int IMAGEURL_FIELD_NUMBER = 2;
  private com.google.protobuf.ByteString imageUrl_;
  /**
   * <pre>
   * 这个是缩略图的url
   * </pre>
   *
   * <code>bytes imageUrl = 2;</code>
   * @return The imageUrl.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString getImageUrl() {
    return imageUrl_;
  }
  /**
   * <pre>
   * 这个是缩略图的url
   * </pre>
   *
   * <code>bytes imageUrl = 2;</code>
   * @param value The imageUrl to set.
   */
  private void setImageUrl(com.google.protobuf.ByteString value) {
    value.getClass();

    imageUrl_ = value;
  }
  /**
   * <pre>
   * 这个是缩略图的url
   * </pre>
   *
   * <code>bytes imageUrl = 2;</code>
   */
  private void clearImageUrl() {

    imageUrl_ = getDefaultInstance().getImageUrl();
  }

  public static final int TITLE_FIELD_NUMBER = 3;
  private com.google.protobuf.ByteString title_;
  /**
   * <pre>
   * 这个是标题
   * </pre>
   *
   * <code>bytes title = 3;</code>
   * @return The title.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString getTitle() {
    return title_;
  }
  /**
   * <pre>
   * 这个是标题
   * </pre>
   *
   * <code>bytes title = 3;</code>
   * @param value The title to set.
   */
  private void setTitle(com.google.protobuf.ByteString value) {
    value.getClass();

    title_ = value;
  }
  /**
   * <pre>
   * 这个是标题
   * </pre>
   *
   * <code>bytes title = 3;</code>
   */
  private void clearTitle() {

    title_ = getDefaultInstance().getTitle();
  }

  public static final int DESCRIPTION_FIELD_NUMBER = 4;
  private com.google.protobuf.ByteString description_;
  /**
   * <pre>
   * 这个是描述
   * </pre>
   *
   * <code>bytes description = 4;</code>
   * @return The description.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString getDescription() {
    return description_;
  }
  /**
   * <pre>
   * 这个是描述
   * </pre>
   *
   * <code>bytes description = 4;</code>
   * @param value The description to set.
   */
  private void setDescription(com.google.protobuf.ByteString value) {
    value.getClass();

    description_ = value;
  }
  /**
   * <pre>
   * 这个是描述
   * </pre>
   *
   * <code>bytes description = 4;</code>
   */
  private void clearDescription() {

    description_ = getDefaultInstance().getDescription();
  }

  public static final int IMAGEDATA_FIELD_NUMBER = 5;
  private com.google.protobuf.ByteString imageData_;
  /**
   * <pre>
   * 图片原始二进制内容
   * </pre>
   *
   * <code>bytes imageData = 5;</code>
   * @return The imageData.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString getImageData() {
    return imageData_;
  }
  /**
   * <pre>
   * 图片原始二进制内容
   * </pre>
   *
   * <code>bytes imageData = 5;</code>
   * @param value The imageData to set.
   */
  private void setImageData(com.google.protobuf.ByteString value) {
    value.getClass();

    imageData_ = value;
  }
  /**
   * <pre>
   * 图片原始二进制内容
   * </pre>
   *
   * <code>bytes imageData = 5;</code>
   */
  private void clearImageData() {

    imageData_ = getDefaultInstance().getImageData();
  }

  public static final int CMD_FIELD_NUMBER = 6;
  private int cmd_;
  /**
   * <pre>
   * 消息类型
   * </pre>
   *
   * <code>uint32 cmd = 6;</code>
   * @return The cmd.
   */
  @java.lang.Override
  public int getCmd() {
    return cmd_;
  }
  /**
   * <pre>
   * 消息类型
   * </pre>
   *
   * <code>uint32 cmd = 6;</code>
   * @param value The cmd to set.
   */
  private void setCmd(int value) {

    cmd_ = value;
  }
  /**
   * <pre>
   * 消息类型
   * </pre>
   *
   * <code>uint32 cmd = 6;</code>
   */
  private void clearCmd() {

    cmd_ = 0;
  }

  public static final int OPENIMAGEURI_FIELD_NUMBER = 7;
  private cn.mirevo.scrm.weworkmessage.model.pb.OpenImCdnUri openImageUri_;
  /**
   * <pre>
   * 图片oss信息，上传到cdn后返回的uri
   * </pre>
   *
   * <code>.OpenImCdnUri openImageUri = 7;</code>
   */
  @java.lang.Override
  public boolean hasOpenImageUri() {
    return openImageUri_ != null;
  }
  /**
   * <pre>
   * 图片oss信息，上传到cdn后返回的uri
   * </pre>
   *
   * <code>.OpenImCdnUri openImageUri = 7;</code>
   */
  @java.lang.Override
  public cn.mirevo.scrm.weworkmessage.model.pb.OpenImCdnUri getOpenImageUri() {
    return openImageUri_ == null ? cn.mirevo.scrm.weworkmessage.model.pb.OpenImCdnUri.getDefaultInstance() : openImageUri_;
  }
  /**
   * <pre>
   * 图片oss信息，上传到cdn后返回的uri
   * </pre>
   *
   * <code>.OpenImCdnUri openImageUri = 7;</code>
   */
  private void setOpenImageUri(cn.mirevo.scrm.weworkmessage.model.pb.OpenImCdnUri value) {
    value.getClass();
  openImageUri_ = value;

  }
  /**
   * <pre>
   * 图片oss信息，上传到cdn后返回的uri
   * </pre>
   *
   * <code>.OpenImCdnUri openImageUri = 7;</code>
   */
  @java.lang.SuppressWarnings({"ReferenceEquality"})
  private void mergeOpenImageUri(cn.mirevo.scrm.weworkmessage.model.pb.OpenImCdnUri value) {
    value.getClass();
  if (openImageUri_ != null &&
        openImageUri_ != cn.mirevo.scrm.weworkmessage.model.pb.OpenImCdnUri.getDefaultInstance()) {
      openImageUri_ =
        cn.mirevo.scrm.weworkmessage.model.pb.OpenImCdnUri.newBuilder(openImageUri_).mergeFrom(value).buildPartial();
    } else {
      openImageUri_ = value;
    }

  }
  /**
   * <pre>
   * 图片oss信息，上传到cdn后返回的uri
   * </pre>
   *
   * <code>.OpenImCdnUri openImageUri = 7;</code>
   */
  private void clearOpenImageUri() {  openImageUri_ = null;

  }

  public static LinkMessage parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static LinkMessage parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static LinkMessage parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static LinkMessage parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static LinkMessage parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static LinkMessage parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static LinkMessage parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static LinkMessage parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static LinkMessage parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static LinkMessage parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static LinkMessage parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static LinkMessage parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(LinkMessage prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * <pre>
   * 这个是链接网页消息
   * </pre>
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        LinkMessage, Builder> implements
      LinkMessageOrBuilder {
    // Construct using cn.mirevo.scrm.weworkmessage.model.pb.LinkMessage.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <pre>
     * 这个是url属性
     * </pre>
     *
     * <code>bytes linkUrl = 1;</code>
     * @return The linkUrl.
     */
    @Override
    public com.google.protobuf.ByteString getLinkUrl() {
      return instance.getLinkUrl();
    }
    /**
     * <pre>
     * 这个是url属性
     * </pre>
     *
     * <code>bytes linkUrl = 1;</code>
     * @param value The linkUrl to set.
     * @return This builder for chaining.
     */
    public Builder setLinkUrl(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setLinkUrl(value);
      return this;
    }
    /**
     * <pre>
     * 这个是url属性
     * </pre>
     *
     * <code>bytes linkUrl = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearLinkUrl() {
      copyOnWrite();
      instance.clearLinkUrl();
      return this;
    }

    /**
     * <pre>
     * 这个是缩略图的url
     * </pre>
     *
     * <code>bytes imageUrl = 2;</code>
     * @return The imageUrl.
     */
    @Override
    public com.google.protobuf.ByteString getImageUrl() {
      return instance.getImageUrl();
    }
    /**
     * <pre>
     * 这个是缩略图的url
     * </pre>
     *
     * <code>bytes imageUrl = 2;</code>
     * @param value The imageUrl to set.
     * @return This builder for chaining.
     */
    public Builder setImageUrl(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setImageUrl(value);
      return this;
    }
    /**
     * <pre>
     * 这个是缩略图的url
     * </pre>
     *
     * <code>bytes imageUrl = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearImageUrl() {
      copyOnWrite();
      instance.clearImageUrl();
      return this;
    }

    /**
     * <pre>
     * 这个是标题
     * </pre>
     *
     * <code>bytes title = 3;</code>
     * @return The title.
     */
    @Override
    public com.google.protobuf.ByteString getTitle() {
      return instance.getTitle();
    }
    /**
     * <pre>
     * 这个是标题
     * </pre>
     *
     * <code>bytes title = 3;</code>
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
     * 这个是标题
     * </pre>
     *
     * <code>bytes title = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearTitle() {
      copyOnWrite();
      instance.clearTitle();
      return this;
    }

    /**
     * <pre>
     * 这个是描述
     * </pre>
     *
     * <code>bytes description = 4;</code>
     * @return The description.
     */
    @Override
    public com.google.protobuf.ByteString getDescription() {
      return instance.getDescription();
    }
    /**
     * <pre>
     * 这个是描述
     * </pre>
     *
     * <code>bytes description = 4;</code>
     * @param value The description to set.
     * @return This builder for chaining.
     */
    public Builder setDescription(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setDescription(value);
      return this;
    }
    /**
     * <pre>
     * 这个是描述
     * </pre>
     *
     * <code>bytes description = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearDescription() {
      copyOnWrite();
      instance.clearDescription();
      return this;
    }

    /**
     * <pre>
     * 图片原始二进制内容
     * </pre>
     *
     * <code>bytes imageData = 5;</code>
     * @return The imageData.
     */
    @Override
    public com.google.protobuf.ByteString getImageData() {
      return instance.getImageData();
    }
    /**
     * <pre>
     * 图片原始二进制内容
     * </pre>
     *
     * <code>bytes imageData = 5;</code>
     * @param value The imageData to set.
     * @return This builder for chaining.
     */
    public Builder setImageData(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setImageData(value);
      return this;
    }
    /**
     * <pre>
     * 图片原始二进制内容
     * </pre>
     *
     * <code>bytes imageData = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearImageData() {
      copyOnWrite();
      instance.clearImageData();
      return this;
    }

    /**
     * <pre>
     * 消息类型
     * </pre>
     *
     * <code>uint32 cmd = 6;</code>
     * @return The cmd.
     */
    @Override
    public int getCmd() {
      return instance.getCmd();
    }
    /**
     * <pre>
     * 消息类型
     * </pre>
     *
     * <code>uint32 cmd = 6;</code>
     * @param value The cmd to set.
     * @return This builder for chaining.
     */
    public Builder setCmd(int value) {
      copyOnWrite();
      instance.setCmd(value);
      return this;
    }
    /**
     * <pre>
     * 消息类型
     * </pre>
     *
     * <code>uint32 cmd = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearCmd() {
      copyOnWrite();
      instance.clearCmd();
      return this;
    }

    /**
     * <pre>
     * 图片oss信息，上传到cdn后返回的uri
     * </pre>
     *
     * <code>.OpenImCdnUri openImageUri = 7;</code>
     */
    @Override
    public boolean hasOpenImageUri() {
      return instance.hasOpenImageUri();
    }
    /**
     * <pre>
     * 图片oss信息，上传到cdn后返回的uri
     * </pre>
     *
     * <code>.OpenImCdnUri openImageUri = 7;</code>
     */
    @Override
    public cn.mirevo.scrm.weworkmessage.model.pb.OpenImCdnUri getOpenImageUri() {
      return instance.getOpenImageUri();
    }
    /**
     * <pre>
     * 图片oss信息，上传到cdn后返回的uri
     * </pre>
     *
     * <code>.OpenImCdnUri openImageUri = 7;</code>
     */
    public Builder setOpenImageUri(cn.mirevo.scrm.weworkmessage.model.pb.OpenImCdnUri value) {
      copyOnWrite();
      instance.setOpenImageUri(value);
      return this;
      }
    /**
     * <pre>
     * 图片oss信息，上传到cdn后返回的uri
     * </pre>
     *
     * <code>.OpenImCdnUri openImageUri = 7;</code>
     */
    public Builder setOpenImageUri(
        cn.mirevo.scrm.weworkmessage.model.pb.OpenImCdnUri.Builder builderForValue) {
      copyOnWrite();
      instance.setOpenImageUri(builderForValue.build());
      return this;
    }
    /**
     * <pre>
     * 图片oss信息，上传到cdn后返回的uri
     * </pre>
     *
     * <code>.OpenImCdnUri openImageUri = 7;</code>
     */
    public Builder mergeOpenImageUri(cn.mirevo.scrm.weworkmessage.model.pb.OpenImCdnUri value) {
      copyOnWrite();
      instance.mergeOpenImageUri(value);
      return this;
    }
    /**
     * <pre>
     * 图片oss信息，上传到cdn后返回的uri
     * </pre>
     *
     * <code>.OpenImCdnUri openImageUri = 7;</code>
     */
    public Builder clearOpenImageUri() {  copyOnWrite();
      instance.clearOpenImageUri();
      return this;
    }

  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new LinkMessage();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
        Object[] objects = new Object[] {
          "linkUrl_",
          "imageUrl_",
          "title_",
          "description_",
          "imageData_",
          "cmd_",
          "openImageUri_",
        };
        java.lang.String info =
            "\u0000\u0007\u0000\u0000\u0001\u0007\u0007\u0000\u0000\u0000\u0001\n\u0002\n\u0003\n" +
            "\u0004\n\u0005\n\u0006\u000b\u0007\t";
        return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<cn.mirevo.scrm.weworkmessage.model.pb.LinkMessage> parser = PARSER;
        if (parser == null) {
          synchronized (cn.mirevo.scrm.weworkmessage.model.pb.LinkMessage.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<cn.mirevo.scrm.weworkmessage.model.pb.LinkMessage>(DEFAULT_INSTANCE);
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


  private static final cn.mirevo.scrm.weworkmessage.model.pb.LinkMessage DEFAULT_INSTANCE;
  static {
    LinkMessage defaultInstance = new LinkMessage();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      LinkMessage.class, defaultInstance);
  }

  public static cn.mirevo.scrm.weworkmessage.model.pb.LinkMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<LinkMessage> PARSER;

  public static com.google.protobuf.Parser<LinkMessage> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
