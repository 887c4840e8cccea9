package cn.mirevo.scrm.weworkmessage.model.pb;

/** Read view shared by WechatMidImage and its Builder. */
public interface WechatMidImageOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {
}
