package cn.mirevo.scrm.weworkmessage.model.pb;

/**
 * Read view shared by KfCard and its Builder. The uint64 ids come back as signed long, so values
 * from 2^63 up read as negative. Unset bytes fields return empty.
 */
public interface KfCardOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <pre> 客服id </pre>
   *
   * <code>uint64 vid = 1;</code>
   * @return The vid.
   */
  long getVid();

  /**
   * <pre> 头像url </pre>
   *
   * <code>bytes avatarUrl = 2;</code>
   * @return The avatarUrl.
   */
  com.google.protobuf.ByteString getAvatarUrl();

  /**
   * <pre> 客服名称 </pre>
   *
   * <code>bytes name = 3;</code>
   * @return The name.
   */
  com.google.protobuf.ByteString getName();

  /**
   * <pre> 企业名称 </pre>
   *
   * <code>bytes corpName = 4;</code>
   * @return The corpName.
   */
  com.google.protobuf.ByteString getCorpName();

  /**
   * <pre> 企业id </pre>
   *
   * <code>uint64 corpId = 5;</code>
   * @return The corpId.
   */
  long getCorpId();

  /**
   * <pre> 客服url </pre>
   *
   * <code>bytes kfUrl = 6;</code>
   * @return The kfUrl.
   */
  com.google.protobuf.ByteString getKfUrl();
}
