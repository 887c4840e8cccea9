package cn.mirevo.scrm.weworkmessage.model.pb;

/** Read view shared by PersonalCard and its Builder. */
public interface PersonalCardOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <code>uint64 vid = 1;</code>
   * @return The vid.
   */
  long getVid();

  /**
   * <code>bytes avatarUrl = 2;</code>
   * @return The avatarUrl.
   */
  com.google.protobuf.ByteString getAvatarUrl();

  /**
   * <code>bytes name = 3;</code>
   * @return The name.
   */
  com.google.protobuf.ByteString getName();

  /**
   * <code>bytes corpName = 4;</code>
   * @return The corpName.
   */
  com.google.protobuf.ByteString getCorpName();

  /**
   * <code>uint64 corpId = 5;</code>
   * @return The corpId.
   */
  long getCorpId();
}
