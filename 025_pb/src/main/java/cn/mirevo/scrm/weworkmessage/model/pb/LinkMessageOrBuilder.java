package cn.mirevo.scrm.weworkmessage.model.pb;

/**
 * Read view shared by LinkMessage and its Builder. getOpenImageUri never returns null: when unset
 * it yields the OpenImCdnUri default instance, so only hasOpenImageUri tells absent from empty.
 * cmd is uint32 held in a signed int, so values above 2^31-1 read as negative.
 */
public interface LinkMessageOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <pre>
   * 这个是url属性
   * </pre>
   *
   * <code>bytes linkUrl = 1;</code>
   * @return The linkUrl.
   */
  com.google.protobuf.ByteString getLinkUrl();

  /**
   * <pre>
   * 这个是缩略图的url
   * </pre>
   *
   * <code>bytes imageUrl = 2;</code>
   * @return The imageUrl.
   */
  com.google.protobuf.ByteString getImageUrl();

  /**
   * <pre>
   * 这个是标题
   * </pre>
   *
   * <code>bytes title = 3;</code>
   * @return The title.
   */
  com.google.protobuf.ByteString getTitle();

  /**
   * <pre>
   * 这个是描述
   * </pre>
   *
   * <code>bytes description = 4;</code>
   * @return The description.
   */
  com.google.protobuf.ByteString getDescription();

  /**
   * <pre>
   * 图片原始二进制内容
   * </pre>
   *
   * <code>bytes imageData = 5;</code>
   * @return The imageData.
   */
  com.google.protobuf.ByteString getImageData();

  /**
   * <pre>
   * 消息类型
   * </pre>
   *
   * <code>uint32 cmd = 6;</code>
   * @return The cmd.
   */
  int getCmd();

  /**
   * <pre>
   * 图片oss信息，上传到cdn后返回的uri
   * </pre>
   *
   * <code>.OpenImCdnUri openImageUri = 7;</code>
   */
  boolean hasOpenImageUri();
  /**
   * <pre>
   * 图片oss信息，上传到cdn后返回的uri
   * </pre>
   *
   * <code>.OpenImCdnUri openImageUri = 7;</code>
   */
  cn.mirevo.scrm.weworkmessage.model.pb.OpenImCdnUri getOpenImageUri();
}
