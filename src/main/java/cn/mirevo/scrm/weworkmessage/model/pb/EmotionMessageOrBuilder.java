/*
 * Read-only accessors shared by the EmotionMessage class and its builder, so code can read the
 * fields from either. Text-like fields come back as raw ByteString and are decoded by the caller,
 * numeric ones as int or long. No has-methods are declared, so an unset field cannot be told apart
 * from a zero or empty value here.
 */
package cn.mirevo.scrm.weworkmessage.model.pb;

/** Read view shared by EmotionMessage and its Builder. */
public interface EmotionMessageOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  com.google.protobuf.ByteString getUrl();

  int getType();

  com.google.protobuf.ByteString getFileId();

  long getSize();

  com.google.protobuf.ByteString getAesKey();

  com.google.protobuf.ByteString getMd5();

  int getWidth();

  int getHeight();

  com.google.protobuf.ByteString getDescription();

  com.google.protobuf.ByteString getGroupId();

  int getSourceType();

  com.google.protobuf.ByteString getStaticUrl();

  long getCreateTime();

  int getSrc();

  com.google.protobuf.ByteString getRandomUrl();

  com.google.protobuf.ByteString getWxEmotionBuffer();

  com.google.protobuf.ByteString getFromUrl();

  com.google.protobuf.ByteString getFromDes();

  com.google.protobuf.ByteString getWxSearchDocId();

  com.google.protobuf.ByteString getWxSearchKeyword();

  com.google.protobuf.ByteString getWxSearchSearchid();

  long getWxSearchIndex();
}
