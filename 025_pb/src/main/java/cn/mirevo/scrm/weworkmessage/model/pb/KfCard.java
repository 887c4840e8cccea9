package cn.mirevo.scrm.weworkmessage.model.pb;

import com.google.protobuf.GeneratedMessageLite;

public final class KfCard extends
    GeneratedMessageLite<
        KfCard, KfCard.Builder> implements
    KfCardOrBuilder {
  private KfCard() {
    avatarUrl_ = com.google.protobuf.ByteString.EMPTY;
    name_ = com.google.protobuf.ByteString.EMPTY;
    corpName_ = com.google.protobuf.ByteString.EMPTY;
    kfUrl_ = com.google.protobuf.ByteString.EMPTY;
  }
  public static final int VID_FIELD_NUMBER = 1;
  private long vid_;
  /**
   * <pre> 客服id </pre>
   *
   * <code>uint64 vid = 1;</code>
   * @return The vid.
   */
  @java.lang.Override
  public long getVid() {
    return vid_;
  }
  /**
   * <pre> 客服id </pre>
   *
   * <code>uint64 vid = 1;</code>
   * @param value The vid to set.
   */
  private void setVid(long value) {

    vid_ = value;
  }
  /**
   * <pre> 客服id </pre>
   *
   * <code>uint64 vid = 1;</code>
   */
  private void clearVid() {

    vid_ = 0L;
  }

  public static final int AVATARURL_FIELD_NUMBER = 2;
  private com.google.protobuf.ByteString avatarUrl_;
  /**
   * <pre> 头像url </pre>
   *
   * <code>bytes avatarUrl = 2;</code>
   * @return The avatarUrl.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString getAvatarUrl() {
    return avatarUrl_;
  }
  /**
   * <pre> 头像url </pre>
   *
   * <code>bytes avatarUrl = 2;</code>
   * @param value The avatarUrl to set.
   */
  private void setAvatarUrl(com.google.protobuf.ByteString value) {
    value.getClass();

    avatarUrl_ = value;
  }
  /**
   * <pre> 头像url </pre>
   *
   * <code>bytes avatarUrl = 2;</code>
   */
  private void clearAvatarUrl() {

    avatarUrl_ = getDefaultInstance().getAvatarUrl();
  }

  public static final int NAME_FIELD_NUMBER = 3;
  private com.google.protobuf.ByteString name_;
  /**
   * <pre> 客服名称 </pre>
   *
   * <code>bytes name = 3;</code>
   * @return The name.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString getName() {
    return name_;
  }
  /**
   * <pre> 客服名称 </pre>
   *
   * <code>bytes name = 3;</code>
   * @param value The name to set.
   */
  private void setName(com.google.protobuf.ByteString value) {
    value.getClass();

    name_ = value;
  }
  /**
   * <pre> 客服名称 </pre>
   *
   * <code>bytes name = 3;</code>
   */
  private void clearName() {

    name_ = getDefaultInstance().getName();
  }

  public static final int CORPNAME_FIELD_NUMBER = 4;
  private com.google.protobuf.ByteString corpName_;
  /**
   * <pre> 企业名称 </pre>
   *
   * <code>bytes corpName = 4;</code>
   * @return The corpName.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString getCorpName() {
    return corpName_;
  }
  /**
   * <pre> 企业名称 </pre>
   *
   * <code>bytes corpName = 4;</code>
   * @param value The corpName to set.
   */
  private void setCorpName(com.google.protobuf.ByteString value) {
    value.getClass();

    corpName_ = value;
  }
  /**
   * <pre> 企业名称 </pre>
   *
   * <code>bytes corpName = 4;</code>
   */
  private void clearCorpName() {

    corpName_ = getDefaultInstance().getCorpName();
  }

  public static final int CORPID_FIELD_NUMBER = 5;
  private long corpId_;
  /**
   * <pre> 企业id </pre>
   *
   * <code>uint64 corpId = 5;</code>
   * @return The corpId.
   */
  @java.lang.Override
  public long getCorpId() {
    return corpId_;
  }
  /**
   * <pre> 企业id </pre>
   *
   * <code>uint64 corpId = 5;</code>
   * @param value The corpId to set.
   */
  private void setCorpId(long value) {

    corpId_ = value;
  }
  /**
   * <pre> 企业id </pre>
   *
   * <code>uint64 corpId = 5;</code>
   */
  private void clearCorpId() {

    corpId_ = 0L;
  }

  public static final int KFURL_FIELD_NUMBER = 6;
  private com.google.protobuf.ByteString kfUrl_;
  /**
   * <pre> 客服url </pre>
   *
   * <code>bytes kfUrl = 6;</code>
   * @return The kfUrl.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString getKfUrl() {
    return kfUrl_;
  }
  /**
   * <pre> 客服url </pre>
   *
   * <code>bytes kfUrl = 6;</code>
   * @param value The kfUrl to set.
   */
  private void setKfUrl(com.google.protobuf.ByteString value) {
    value.getClass();

    kfUrl_ = value;
  }
  /**
   * <pre> 客服url </pre>
   *
   * <code>bytes kfUrl = 6;</code>
   */
  private void clearKfUrl() {

    kfUrl_ = getDefaultInstance().getKfUrl();
  }

  public static KfCard parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static KfCard parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static KfCard parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static KfCard parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static KfCard parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static KfCard parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static KfCard parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static KfCard parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static KfCard parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static KfCard parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static KfCard parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static KfCard parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(KfCard prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        KfCard, Builder> implements
      KfCardOrBuilder {
    // Construct using cn.mirevo.scrm.weworkmessage.model.pb.KfCard.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <pre> 客服id </pre>
     *
     * <code>uint64 vid = 1;</code>
     * @return The vid.
     */
    @Override
    public long getVid() {
      return instance.getVid();
    }
    /**
     * <pre> 客服id </pre>
     *
     * <code>uint64 vid = 1;</code>
     * @param value The vid to set.
     * @return This builder for chaining.
     */
    public Builder setVid(long value) {
      copyOnWrite();
      instance.setVid(value);
      return this;
    }
    /**
     * <pre> 客服id </pre>
     *
     * <code>uint64 vid = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearVid() {
      copyOnWrite();
      instance.clearVid();
      return this;
    }

    /**
     * <pre> 头像url </pre>
     *
     * <code>bytes avatarUrl = 2;</code>
     * @return The avatarUrl.
     */
    @Override
    public com.google.protobuf.ByteString getAvatarUrl() {
      return instance.getAvatarUrl();
    }
    /**
     * <pre> 头像url </pre>
     *
     * <code>bytes avatarUrl = 2;</code>
     * @param value The avatarUrl to set.
     * @return This builder for chaining.
     */
    public Builder setAvatarUrl(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setAvatarUrl(value);
      return this;
    }
    /**
     * <pre> 头像url </pre>
     *
     * <code>bytes avatarUrl = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearAvatarUrl() {
      copyOnWrite();
      instance.clearAvatarUrl();
      return this;
    }

    /**
     * <pre> 客服名称 </pre>
     *
     * <code>bytes name = 3;</code>
     * @return The name.
     */
    @Override
    public com.google.protobuf.ByteString getName() {
      return instance.getName();
    }
    /**
     * <pre> 客服名称 </pre>
     *
     * <code>bytes name = 3;</code>
     * @param value The name to set.
     * @return This builder for chaining.
     */
    public Builder setName(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setName(value);
      return this;
    }
    /**
     * <pre> 客服名称 </pre>
     *
     * <code>bytes name = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearName() {
      copyOnWrite();
      instance.clearName();
      return this;
    }

    /**
     * <pre> 企业名称 </pre>
     *
     * <code>bytes corpName = 4;</code>
     * @return The corpName.
     */
    @Override
    public com.google.protobuf.ByteString getCorpName() {
      return instance.getCorpName();
    }
    /**
     * <pre> 企业名称 </pre>
     *
     * <code>bytes corpName = 4;</code>
     * @param value The corpName to set.
     * @return This builder for chaining.
     */
    public Builder setCorpName(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setCorpName(value);
      return this;
    }
    /**
     * <pre> 企业名称 </pre>
     *
     * <code>bytes corpName = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearCorpName() {
      copyOnWrite();
      instance.clearCorpName();
      return this;
    }

    /**
     * <pre> 企业id </pre>
     *
     * <code>uint64 corpId = 5;</code>
     * @return The corpId.
     */
    @Override
    public long getCorpId() {
      return instance.getCorpId();
    }
    /**
     * <pre> 企业id </pre>
     *
     * <code>uint64 corpId = 5;</code>
     * @param value The corpId to set.
     * @return This builder for chaining.
     */
    public Builder setCorpId(long value) {
      copyOnWrite();
      instance.setCorpId(value);
      return this;
    }
    /**
     * <pre> 企业id </pre>
     *
     * <code>uint64 corpId = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearCorpId() {
      copyOnWrite();
      instance.clearCorpId();
      return this;
    }

    /**
     * <pre> 客服url </pre>
     *
     * <code>bytes kfUrl = 6;</code>
     * @return The kfUrl.
     */
    @Override
    public com.google.protobuf.ByteString getKfUrl() {
      return instance.getKfUrl();
    }
    /**
     * <pre> 客服url </pre>
     *
     * <code>bytes kfUrl = 6;</code>
     * @param value The kfUrl to set.
     * @return This builder for chaining.
     */
    public Builder setKfUrl(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setKfUrl(value);
      return this;
    }
    /**
     * <pre> 客服url </pre>
     *
     * <code>bytes kfUrl = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearKfUrl() {
      copyOnWrite();
      instance.clearKfUrl();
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
        return new KfCard();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
        Object[] objects = new Object[] {
          "vid_",
          "avatarUrl_",
          "name_",
          "corpName_",
          "corpId_",
          "kfUrl_",
        };
        java.lang.String info =
            "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\u0003\u0002\n" +
            "\u0003\n\u0004\n\u0005\u0003\u0006\n";
        return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<cn.mirevo.scrm.weworkmessage.model.pb.KfCard> parser = PARSER;
        if (parser == null) {
          synchronized (cn.mirevo.scrm.weworkmessage.model.pb.KfCard.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<cn.mirevo.scrm.weworkmessage.model.pb.KfCard>(DEFAULT_INSTANCE);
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


  private static final cn.mirevo.scrm.weworkmessage.model.pb.KfCard DEFAULT_INSTANCE;
  static {
    KfCard defaultInstance = new KfCard();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      KfCard.class, defaultInstance);
  }

  public static cn.mirevo.scrm.weworkmessage.model.pb.KfCard getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<KfCard> PARSER;

  public static com.google.protobuf.Parser<KfCard> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
