package cn.mirevo.scrm.weworkmessage.model.pb;

/** Protobuf type {@code WechatMidImage}; no fields declared, unknown fields are kept. */
public final class WechatMidImage extends
    com.google.protobuf.GeneratedMessageLite<
        WechatMidImage, WechatMidImage.Builder> implements
    WechatMidImageOrBuilder {
  private WechatMidImage() {
  }

  public static cn.mirevo.scrm.weworkmessage.model.pb.WechatMidImage parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static cn.mirevo.scrm.weworkmessage.model.pb.WechatMidImage parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static cn.mirevo.scrm.weworkmessage.model.pb.WechatMidImage parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static cn.mirevo.scrm.weworkmessage.model.pb.WechatMidImage parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static cn.mirevo.scrm.weworkmessage.model.pb.WechatMidImage parseFrom(
      byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static cn.mirevo.scrm.weworkmessage.model.pb.WechatMidImage parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static cn.mirevo.scrm.weworkmessage.model.pb.WechatMidImage parseFrom(
      java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static cn.mirevo.scrm.weworkmessage.model.pb.WechatMidImage parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static cn.mirevo.scrm.weworkmessage.model.pb.WechatMidImage parseDelimitedFrom(
      java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static cn.mirevo.scrm.weworkmessage.model.pb.WechatMidImage parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static cn.mirevo.scrm.weworkmessage.model.pb.WechatMidImage parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static cn.mirevo.scrm.weworkmessage.model.pb.WechatMidImage parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(cn.mirevo.scrm.weworkmessage.model.pb.WechatMidImage prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        cn.mirevo.scrm.weworkmessage.model.pb.WechatMidImage, Builder> implements
      cn.mirevo.scrm.weworkmessage.model.pb.WechatMidImageOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new cn.mirevo.scrm.weworkmessage.model.pb.WechatMidImage();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
        java.lang.Object[] objects = null;
        java.lang.String info =
            "\u0000\u0000";
        return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<cn.mirevo.scrm.weworkmessage.model.pb.WechatMidImage> parser = PARSER;
        if (parser == null) {
          synchronized (cn.mirevo.scrm.weworkmessage.model.pb.WechatMidImage.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<cn.mirevo.scrm.weworkmessage.model.pb.WechatMidImage>(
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

  private static final cn.mirevo.scrm.weworkmessage.model.pb.WechatMidImage DEFAULT_INSTANCE;
  static {
    WechatMidImage defaultInstance = new WechatMidImage();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      WechatMidImage.class, defaultInstance);
  }

  public static cn.mirevo.scrm.weworkmessage.model.pb.WechatMidImage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<WechatMidImage> PARSER;

  public static com.google.protobuf.Parser<WechatMidImage> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
