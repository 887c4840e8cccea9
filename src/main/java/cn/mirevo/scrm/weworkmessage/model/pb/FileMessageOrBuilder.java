/*
 * Read view over a file message's fields, shared by the message and its builder so either can be
 * passed where only reading is needed. Most text-like fields, including names, URLs, keys and
 * paths, are exposed as ByteString, leaving character decoding to the caller; sizes, dimensions
 * and flags use int, long or boolean.
 */
package cn.mirevo.scrm.weworkmessage.model.pb;

/** Read view shared by FileMessage and its Builder. */
public interface FileMessageOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  com.google.protobuf.ByteString getFileId();

  com.google.protobuf.ByteString getFileName();

  com.google.protobuf.ByteString getUrl();

  long getSize();

  int getWidth();

  int getHeight();

  int getVoiceTime();

  com.google.protobuf.ByteString getAesKey();

  boolean getIsHd();

  com.google.protobuf.ByteString getMd5();

  com.google.protobuf.ByteString getSenderDeviceid();

  com.google.protobuf.ByteString getReceiverDeviceid();

  com.google.protobuf.ByteString getExtra();

  boolean getIscomplex();

  int getFlag();

  com.google.protobuf.ByteString getEncryptKey();

  com.google.protobuf.ByteString getRandomKey();

  com.google.protobuf.ByteString getSessionId();

  long getEncryptSize();

  com.google.protobuf.ByteString getThumbnailFileId();

  com.google.protobuf.ByteString getMidThumbnailFileId();

  long getMidImgSize();

  long getThumbImgSize();

  com.google.protobuf.ByteString getWechatAuthKey();

  com.google.protobuf.ByteString getWechatCdnLdUrl();

  int getWechatCdnLdSize();

  int getWechatCdnLdWidth();

  int getWechatCdnLdHeight();

  com.google.protobuf.ByteString getWechatCdnLdMd5();

  com.google.protobuf.ByteString getWechatCdnLdAeskey();

  /**
   * Only the nested WechatMidImage has a has-method, so its presence can be checked before
   * reading; the scalar and bytes fields offer no way to tell unset from zero or empty.
   */
  boolean hasWechatMidImage();
  cn.mirevo.scrm.weworkmessage.model.pb.WechatMidImage getWechatMidImage();

  com.google.protobuf.ByteString getQyFileLinkCoverUrl();

  com.google.protobuf.ByteString getQyFileForwardInfo();

  int getDecryptRet();

  com.google.protobuf.ByteString getThumbnailPath();

  com.google.protobuf.ByteString getMidThumbnailPath();
}
