package cn.mirevo.scrm.weworkmessage.model.pb;

/** Protobuf type {@code IdSystemTipsMessage}: the system tips of a chat event; the field numbers are this project's own. */
public final class IdSystemTipsMessage extends
    com.google.protobuf.GeneratedMessageLite<
        IdSystemTipsMessage, IdSystemTipsMessage.Builder> implements
    IdSystemTipsMessageOrBuilder {
  private IdSystemTipsMessage() {
    tips_ = emptyProtobufList();
  }

  public static final int TIPS_FIELD_NUMBER = 1;
  private com.google.protobuf.Internal.ProtobufList<IdTips> tips_;
  /**
   * <code>repeated IdTips tips = 1;</code>
   */
  @java.lang.Override
  public java.util.List<IdTips> getTipsList() {
    return tips_;
  }
  @java.lang.Override
  public int getTipsCount() {
    return tips_.size();
  }
  @java.lang.Override
  public IdTips getTips(int index) {
    return tips_.get(index);
  }
  private void ensureTipsIsMutable() {
    com.google.protobuf.Internal.ProtobufList<IdTips> tmp = tips_;
    if (!tmp.isModifiable()) {
      tips_ =
          com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
     }
  }
  private void addTips(IdTips value) {
    java.lang.Class<?> valueClass = value.getClass();
  ensureTipsIsMutable();
    tips_.add(value);
  }

  public static cn.mirevo.scrm.weworkmessage.model.pb.IdSystemTipsMessage parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static cn.mirevo.scrm.weworkmessage.model.pb.IdSystemTipsMessage parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static cn.mirevo.scrm.weworkmessage.model.pb.IdSystemTipsMessage parseFrom(
      byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static cn.mirevo.scrm.weworkmessage.model.pb.IdSystemTipsMessage parseFrom(
      java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(cn.mirevo.scrm.weworkmessage.model.pb.IdSystemTipsMessage prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        cn.mirevo.scrm.weworkmessage.model.pb.IdSystemTipsMessage, Builder> implements
      cn.mirevo.scrm.weworkmessage.model.pb.IdSystemTipsMessageOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

    @java.lang.Override
    public java.util.List<IdTips> getTipsList() {
      return java.util.Collections.unmodifiableList(
          instance.getTipsList());
    }
    @java.lang.Override
    public int getTipsCount() {
      return instance.getTipsCount();
    }
    @java.lang.Override
    public IdTips getTips(int index) {
      return instance.getTips(index);
    }
    public Builder addTips(IdTips value) {
      copyOnWrite();
      instance.addTips(value);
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
        return new cn.mirevo.scrm.weworkmessage.model.pb.IdSystemTipsMessage();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
        java.lang.Object[] objects = new java.lang.Object[] {
          "tips_", IdTips.class,
        };
        java.lang.String info =
            "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b";
        return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<cn.mirevo.scrm.weworkmessage.model.pb.IdSystemTipsMessage> parser = PARSER;
        if (parser == null) {
          synchronized (cn.mirevo.scrm.weworkmessage.model.pb.IdSystemTipsMessage.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<cn.mirevo.scrm.weworkmessage.model.pb.IdSystemTipsMessage>(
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

  private static final cn.mirevo.scrm.weworkmessage.model.pb.IdSystemTipsMessage DEFAULT_INSTANCE;
  static {
    IdSystemTipsMessage defaultInstance = new IdSystemTipsMessage();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      IdSystemTipsMessage.class, defaultInstance);
  }

  public static cn.mirevo.scrm.weworkmessage.model.pb.IdSystemTipsMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<IdSystemTipsMessage> PARSER;

  public static com.google.protobuf.Parser<IdSystemTipsMessage> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
