/*
 * Read accessors shared by MediaInfo and its builder; fileid, md5 and videoThumb come back as
 * ByteString, every other field as int.
 */
package cn.mirevo.scrm.weworkmessage.model.pb;

/** Read view shared by MediaInfo and its Builder. */
public interface MediaInfoOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  int getType();

  com.google.protobuf.ByteString getFileid();

  int getVideoLen();

  com.google.protobuf.ByteString getMd5();

  int getSize();

  int getStoreType();

  int getWidth();

  int getHeight();

  int getAudioLen();

  com.google.protobuf.ByteString getVideoThumb();
}
