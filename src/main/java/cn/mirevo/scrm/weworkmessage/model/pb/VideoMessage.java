package cn.mirevo.scrm.weworkmessage.model.pb;

/** Protobuf type {@code VideoMessage}: a video sent in a chat; the field numbers are this project's own. */
public final class VideoMessage extends
    com.google.protobuf.GeneratedMessageLite<
        VideoMessage, VideoMessage.Builder> implements
    VideoMessageOrBuilder {
  private VideoMessage() {
    md5_ = com.google.protobuf.ByteString.EMPTY;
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
  private void setSize(long value) {
    size_ = value;
  }

  public static final int VIDEODURATION_FIELD_NUMBER = 7;
  private int videoDuration_;
  /**
   * <code>uint32 videoDuration = 7;</code>
   * @return The videoDuration.
   */
  @java.lang.Override
  public int getVideoDuration() {
    return videoDuration_;
  }
  private void setVideoDuration(int value) {
    videoDuration_ = value;
  }

  public static final int MD5_FIELD_NUMBER = 10;
  private com.google.protobuf.ByteString md5_;
  /**
   * <code>bytes md5 = 10;</code>
   * @return The md5.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString getMd5() {
    return md5_;
  }
  private void setMd5(com.google.protobuf.ByteString value) {
    java.lang.Class<?> valueClass = value.getClass();
    md5_ = value;
  }

  public static cn.mirevo.scrm.weworkmessage.model.pb.VideoMessage parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static cn.mirevo.scrm.weworkmessage.model.pb.VideoMessage parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static cn.mirevo.scrm.weworkmessage.model.pb.VideoMessage parseFrom(
      byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static cn.mirevo.scrm.weworkmessage.model.pb.VideoMessage parseFrom(
      java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(cn.mirevo.scrm.weworkmessage.model.pb.VideoMessage prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        cn.mirevo.scrm.weworkmessage.model.pb.VideoMessage, Builder> implements
      cn.mirevo.scrm.weworkmessage.model.pb.VideoMessageOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

    @java.lang.Override
    public long getSize() {
      return instance.getSize();
    }
    public Builder setSize(long value) {
      copyOnWrite();
      instance.setSize(value);
      return this;
    }

    @java.lang.Override
    public int getVideoDuration() {
      return instance.getVideoDuration();
    }
    public Builder setVideoDuration(int value) {
      copyOnWrite();
      instance.setVideoDuration(value);
      return this;
    }

    @java.lang.Override
    public com.google.protobuf.ByteString getMd5() {
      return instance.getMd5();
    }
    public Builder setMd5(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setMd5(value);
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
        return new cn.mirevo.scrm.weworkmessage.model.pb.VideoMessage();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
        java.lang.Object[] objects = new java.lang.Object[] {
          "size_", "videoDuration_", "md5_",
        };
        java.lang.String info =
            "\u0000\u0003\u0000\u0000\u0004\n\u0003\u0000\u0000\u0000\u0004\u0003\u0007\u000b\n\n";
        return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<cn.mirevo.scrm.weworkmessage.model.pb.VideoMessage> parser = PARSER;
        if (parser == null) {
          synchronized (cn.mirevo.scrm.weworkmessage.model.pb.VideoMessage.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<cn.mirevo.scrm.weworkmessage.model.pb.VideoMessage>(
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

  private static final cn.mirevo.scrm.weworkmessage.model.pb.VideoMessage DEFAULT_INSTANCE;
  static {
    VideoMessage defaultInstance = new VideoMessage();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      VideoMessage.class, defaultInstance);
  }

  public static cn.mirevo.scrm.weworkmessage.model.pb.VideoMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<VideoMessage> PARSER;

  public static com.google.protobuf.Parser<VideoMessage> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
