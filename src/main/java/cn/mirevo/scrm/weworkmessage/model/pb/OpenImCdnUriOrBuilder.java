package cn.mirevo.scrm.weworkmessage.model.pb;

/** Read view shared by OpenImCdnUri and its Builder. */
public interface OpenImCdnUriOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {
}
