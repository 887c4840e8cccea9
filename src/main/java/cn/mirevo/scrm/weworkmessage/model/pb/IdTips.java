package cn.mirevo.scrm.weworkmessage.model.pb;

/** Protobuf type {@code IdTips}: a system tip of a chat; the field numbers are this project's own. */
public final class IdTips extends
    com.google.protobuf.GeneratedMessageLite<
        IdTips, IdTips.Builder> implements
    IdTipsOrBuilder {
  private IdTips() {
    tips_ = com.google.protobuf.ByteString.EMPTY;
  }

  public static final int TIPS_FIELD_NUMBER = 1;
  private com.google.protobuf.ByteString tips_;
  /**
   * <code>bytes tips = 1;</code>
   * @return The tips.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString getTips() {
    return tips_;
  }
  private void setTips(com.google.protobuf.ByteString value) {
    java.lang.Class<?> valueClass = value.getClass();
    tips_ = value;
  }

  public static cn.mirevo.scrm.weworkmessage.model.pb.IdTips parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static cn.mirevo.scrm.weworkmessage.model.pb.IdTips parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static cn.mirevo.scrm.weworkmessage.model.pb.IdTips parseFrom(
      byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static cn.mirevo.scrm.weworkmessage.model.pb.IdTips parseFrom(
      java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(cn.mirevo.scrm.weworkmessage.model.pb.IdTips prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        cn.mirevo.scrm.weworkmessage.model.pb.IdTips, Builder> implements
      cn.mirevo.scrm.weworkmessage.model.pb.IdTipsOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

    @java.lang.Override
    public com.google.protobuf.ByteString getTips() {
      return instance.getTips();
    }
    public Builder setTips(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setTips(value);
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
        return new cn.mirevo.scrm.weworkmessage.model.pb.IdTips();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
        java.lang.Object[] objects = new java.lang.Object[] {
          "tips_",
        };
        java.lang.String info =
            "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\n";
        return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<cn.mirevo.scrm.weworkmessage.model.pb.IdTips> parser = PARSER;
        if (parser == null) {
          synchronized (cn.mirevo.scrm.weworkmessage.model.pb.IdTips.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<cn.mirevo.scrm.weworkmessage.model.pb.IdTips>(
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

  private static final cn.mirevo.scrm.weworkmessage.model.pb.IdTips DEFAULT_INSTANCE;
  static {
    IdTips defaultInstance = new IdTips();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      IdTips.class, defaultInstance);
  }

  public static cn.mirevo.scrm.weworkmessage.model.pb.IdTips getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<IdTips> PARSER;

  public static com.google.protobuf.Parser<IdTips> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
