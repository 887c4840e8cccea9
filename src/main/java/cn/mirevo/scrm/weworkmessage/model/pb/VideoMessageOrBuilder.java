package cn.mirevo.scrm.weworkmessage.model.pb;

/** Read view shared by VideoMessage and its Builder. */
public interface VideoMessageOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <code>uint64 size = 4;</code>
   * @return The size.
   */
  long getSize();

  /**
   * <code>uint32 videoDuration = 7;</code>
   * @return The videoDuration.
   */
  int getVideoDuration();

  /**
   * <code>bytes md5 = 10;</code>
   * @return The md5.
   */
  com.google.protobuf.ByteString getMd5();
}
