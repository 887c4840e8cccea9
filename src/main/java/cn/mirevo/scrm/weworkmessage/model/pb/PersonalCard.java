package cn.mirevo.scrm.weworkmessage.model.pb;

/** Protobuf type {@code PersonalCard}: a contact card sent in a chat; the field numbers are this project's own. */
public final class PersonalCard extends
    com.google.protobuf.GeneratedMessageLite<
        PersonalCard, PersonalCard.Builder> implements
    PersonalCardOrBuilder {
  private PersonalCard() {
    avatarUrl_ = com.google.protobuf.ByteString.EMPTY;
    name_ = com.google.protobuf.ByteString.EMPTY;
    corpName_ = com.google.protobuf.ByteString.EMPTY;
  }

  public static final int VID_FIELD_NUMBER = 1;
  private long vid_;
  /**
   * <code>uint64 vid = 1;</code>
   * @return The vid.
   */
  @java.lang.Override
  public long getVid() {
    return vid_;
  }
  private void setVid(long value) {
    vid_ = value;
  }

  public static final int AVATARURL_FIELD_NUMBER = 2;
  private com.google.protobuf.ByteString avatarUrl_;
  /**
   * <code>bytes avatarUrl = 2;</code>
   * @return The avatarUrl.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString getAvatarUrl() {
    return avatarUrl_;
  }
  private void setAvatarUrl(com.google.protobuf.ByteString value) {
    java.lang.Class<?> valueClass = value.getClass();
    avatarUrl_ = value;
  }

  public static final int NAME_FIELD_NUMBER = 3;
  private com.google.protobuf.ByteString name_;
  /**
   * <code>bytes name = 3;</code>
   * @return The name.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString getName() {
    return name_;
  }
  private void setName(com.google.protobuf.ByteString value) {
    java.lang.Class<?> valueClass = value.getClass();
    name_ = value;
  }

  public static final int CORPNAME_FIELD_NUMBER = 4;
  private com.google.protobuf.ByteString corpName_;
  /**
   * <code>bytes corpName = 4;</code>
   * @return The corpName.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString getCorpName() {
    return corpName_;
  }
  private void setCorpName(com.google.protobuf.ByteString value) {
    java.lang.Class<?> valueClass = value.getClass();
    corpName_ = value;
  }

  public static final int CORPID_FIELD_NUMBER = 5;
  private long corpId_;
  /**
   * <code>uint64 corpId = 5;</code>
   * @return The corpId.
   */
  @java.lang.Override
  public long getCorpId() {
    return corpId_;
  }
  private void setCorpId(long value) {
    corpId_ = value;
  }

  public static cn.mirevo.scrm.weworkmessage.model.pb.PersonalCard parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static cn.mirevo.scrm.weworkmessage.model.pb.PersonalCard parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static cn.mirevo.scrm.weworkmessage.model.pb.PersonalCard parseFrom(
      byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static cn.mirevo.scrm.weworkmessage.model.pb.PersonalCard parseFrom(
      java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(cn.mirevo.scrm.weworkmessage.model.pb.PersonalCard prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        cn.mirevo.scrm.weworkmessage.model.pb.PersonalCard, Builder> implements
      cn.mirevo.scrm.weworkmessage.model.pb.PersonalCardOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

    @java.lang.Override
    public long getVid() {
      return instance.getVid();
    }
    public Builder setVid(long value) {
      copyOnWrite();
      instance.setVid(value);
      return this;
    }

    @java.lang.Override
    public com.google.protobuf.ByteString getAvatarUrl() {
      return instance.getAvatarUrl();
    }
    public Builder setAvatarUrl(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setAvatarUrl(value);
      return this;
    }

    @java.lang.Override
    public com.google.protobuf.ByteString getName() {
      return instance.getName();
    }
    public Builder setName(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setName(value);
      return this;
    }

    @java.lang.Override
    public com.google.protobuf.ByteString getCorpName() {
      return instance.getCorpName();
    }
    public Builder setCorpName(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setCorpName(value);
      return this;
    }

    @java.lang.Override
    public long getCorpId() {
      return instance.getCorpId();
    }
    public Builder setCorpId(long value) {
      copyOnWrite();
      instance.setCorpId(value);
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
        return new cn.mirevo.scrm.weworkmessage.model.pb.PersonalCard();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
        java.lang.Object[] objects = new java.lang.Object[] {
          "vid_", "avatarUrl_", "name_", "corpName_", "corpId_",
        };
        java.lang.String info =
            "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0003\u0002\n\u0003\n\u0004\n\u0005\u0003";
        return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<cn.mirevo.scrm.weworkmessage.model.pb.PersonalCard> parser = PARSER;
        if (parser == null) {
          synchronized (cn.mirevo.scrm.weworkmessage.model.pb.PersonalCard.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<cn.mirevo.scrm.weworkmessage.model.pb.PersonalCard>(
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

  private static final cn.mirevo.scrm.weworkmessage.model.pb.PersonalCard DEFAULT_INSTANCE;
  static {
    PersonalCard defaultInstance = new PersonalCard();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      PersonalCard.class, defaultInstance);
  }

  public static cn.mirevo.scrm.weworkmessage.model.pb.PersonalCard getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<PersonalCard> PARSER;

  public static com.google.protobuf.Parser<PersonalCard> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
