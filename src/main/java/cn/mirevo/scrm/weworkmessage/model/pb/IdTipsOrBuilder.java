package cn.mirevo.scrm.weworkmessage.model.pb;

/** Read view shared by IdTips and its Builder. */
public interface IdTipsOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <code>bytes tips = 1;</code>
   * @return The tips.
   */
  com.google.protobuf.ByteString getTips();
}
