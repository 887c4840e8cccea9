package cn.mirevo.scrm.weworkmessage.model.pb;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;

public final class FileMessage
        extends GeneratedMessageLite<
        FileMessage, FileMessage.Builder> implements
        FileMessageOrBuilder {
    private FileMessage() {
        fileId_ = ByteString.EMPTY;
        fileName_ = ByteString.EMPTY;
        url_ = ByteString.EMPTY;
        aesKey_ = ByteString.EMPTY;
        md5_ = ByteString.EMPTY;
        senderDeviceid_ = ByteString.EMPTY;
        receiverDeviceid_ = ByteString.EMPTY;
        extra_ = ByteString.EMPTY;
        encryptKey_ = ByteString.EMPTY;
        randomKey_ = ByteString.EMPTY;
        sessionId_ = ByteString.EMPTY;
        thumbnailFileId_ = ByteString.EMPTY;
        midThumbnailFileId_ = ByteString.EMPTY;
        wechatAuthKey_ = ByteString.EMPTY;
        wechatCdnLdUrl_ = ByteString.EMPTY;
        wechatCdnLdMd5_ = ByteString.EMPTY;
        wechatCdnLdAeskey_ = ByteString.EMPTY;
        qyFileLinkCoverUrl_ = ByteString.EMPTY;
        qyFileForwardInfo_ = ByteString.EMPTY;
        thumbnailPath_ = ByteString.EMPTY;
        midThumbnailPath_ = ByteString.EMPTY;
    }

    public static final int FILEID_FIELD_NUMBER = 1;
    private com.google.protobuf.ByteString fileId_;
    /**
     * <pre>
     *文件ID
     * </pre>
     *
     * <code>bytes fileId = 1;</code>
     * @return The fileId.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getFileId() {
        return fileId_;
    }
    /**
     * <pre>
     *文件ID
     * </pre>
     *
     * <code>bytes fileId = 1;</code>
     * @param value The fileId to set.
     */
    private void setFileId(com.google.protobuf.ByteString value) {
        value.getClass();
        fileId_ = value;
    }
    /**
     * <pre>
     *文件ID
     * </pre>
     *
     * <code>bytes fileId = 1;</code>
     */
    private void clearFileId() {

        fileId_ = getDefaultInstance().getFileId();
    }

    public static final int FILENAME_FIELD_NUMBER = 2;
    private com.google.protobuf.ByteString fileName_;
    /**
     * <pre>
     *文件名字
     * </pre>
     *
     * <code>bytes fileName = 2;</code>
     * @return The fileName.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getFileName() {
        return fileName_;
    }
    /**
     * <pre>
     *文件名字
     * </pre>
     *
     * <code>bytes fileName = 2;</code>
     * @param value The fileName to set.
     */
    private void setFileName(com.google.protobuf.ByteString value) {
        value.getClass();
        fileName_ = value;
    }
    /**
     * <pre>
     *文件名字
     * </pre>
     *
     * <code>bytes fileName = 2;</code>
     */
    private void clearFileName() {

        fileName_ = getDefaultInstance().getFileName();
    }

    public static final int URL_FIELD_NUMBER = 3;
    private com.google.protobuf.ByteString url_;
    /**
     * <pre>
     *文件URL
     * </pre>
     *
     * <code>bytes url = 3;</code>
     * @return The url.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getUrl() {
        return url_;
    }
    /**
     * <pre>
     *文件URL
     * </pre>
     *
     * <code>bytes url = 3;</code>
     * @param value The url to set.
     */
    private void setUrl(com.google.protobuf.ByteString value) {
        value.getClass();
        url_ = value;
    }
    /**
     * <pre>
     *文件URL
     * </pre>
     *
     * <code>bytes url = 3;</code>
     */
    private void clearUrl() {

        url_ = getDefaultInstance().getUrl();
    }

    public static final int SIZE_FIELD_NUMBER = 4;
    private long size_;
    /**
     * <pre>
     *文件大小
     * </pre>
     *
     * <code>uint64 size = 4;</code>
     * @return The size.
     */
    @java.lang.Override
    public long getSize() {
        return size_;
    }
    /**
     * <pre>
     *文件大小
     * </pre>
     *
     * <code>uint64 size = 4;</code>
     * @param value The size to set.
     */
    private void setSize(long value) {

        size_ = value;
    }
    /**
     * <pre>
     *文件大小
     * </pre>
     *
     * <code>uint64 size = 4;</code>
     */
    private void clearSize() {

        size_ = 0L;
    }

    public static final int WIDTH_FIELD_NUMBER = 5;
    private int width_;
    /**
     * <pre>
     *图片专有的三个属性
     *宽
     * </pre>
     *
     * <code>uint32 width = 5;</code>
     * @return The width.
     */
    @java.lang.Override
    public int getWidth() {
        return width_;
    }
    /**
     * <pre>
     *图片专有的三个属性
     *宽
     * </pre>
     *
     * <code>uint32 width = 5;</code>
     * @param value The width to set.
     */
    private void setWidth(int value) {

        width_ = value;
    }
    /**
     * <pre>
     *图片专有的三个属性
     *宽
     * </pre>
     *
     * <code>uint32 width = 5;</code>
     */
    private void clearWidth() {

        width_ = 0;
    }

    public static final int HEIGHT_FIELD_NUMBER = 6;
    private int height_;
    /**
     * <pre>
     *高
     * </pre>
     *
     * <code>uint32 height = 6;</code>
     * @return The height.
     */
    @java.lang.Override
    public int getHeight() {
        return height_;
    }
    /**
     * <pre>
     *高
     * </pre>
     *
     * <code>uint32 height = 6;</code>
     * @param value The height to set.
     */
    private void setHeight(int value) {

        height_ = value;
    }
    /**
     * <pre>
     *高
     * </pre>
     *
     * <code>uint32 height = 6;</code>
     */
    private void clearHeight() {

        height_ = 0;
    }

    public static final int VOICETIME_FIELD_NUMBER = 7;
    private int voiceTime_;
    /**
     * <pre>
     *voiceTime语音专有属性
     * </pre>
     *
     * <code>uint32 voiceTime = 7;</code>
     * @return The voiceTime.
     */
    @java.lang.Override
    public int getVoiceTime() {
        return voiceTime_;
    }
    /**
     * <pre>
     *voiceTime语音专有属性
     * </pre>
     *
     * <code>uint32 voiceTime = 7;</code>
     * @param value The voiceTime to set.
     */
    private void setVoiceTime(int value) {

        voiceTime_ = value;
    }
    /**
     * <pre>
     *voiceTime语音专有属性
     * </pre>
     *
     * <code>uint32 voiceTime = 7;</code>
     */
    private void clearVoiceTime() {

        voiceTime_ = 0;
    }

    public static final int AESKEY_FIELD_NUMBER = 8;
    private com.google.protobuf.ByteString aesKey_;
    /**
     * <pre>
     *aeskey
     * </pre>
     *
     * <code>bytes aesKey = 8;</code>
     * @return The aesKey.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getAesKey() {
        return aesKey_;
    }
    /**
     * <pre>
     *aeskey
     * </pre>
     *
     * <code>bytes aesKey = 8;</code>
     * @param value The aesKey to set.
     */
    private void setAesKey(com.google.protobuf.ByteString value) {
        value.getClass();
        aesKey_ = value;
    }
    /**
     * <pre>
     *aeskey
     * </pre>
     *
     * <code>bytes aesKey = 8;</code>
     */
    private void clearAesKey() {

        aesKey_ = getDefaultInstance().getAesKey();
    }

    public static final int ISHD_FIELD_NUMBER = 9;
    private boolean isHd_;
    /**
     * <pre>
     *是否是高视频
     * </pre>
     *
     * <code>bool isHd = 9;</code>
     * @return The isHd.
     */
    @java.lang.Override
    public boolean getIsHd() {
        return isHd_;
    }
    /**
     * <pre>
     *是否是高视频
     * </pre>
     *
     * <code>bool isHd = 9;</code>
     * @param value The isHd to set.
     */
    private void setIsHd(boolean value) {

        isHd_ = value;
    }
    /**
     * <pre>
     *是否是高视频
     * </pre>
     *
     * <code>bool isHd = 9;</code>
     */
    private void clearIsHd() {

        isHd_ = false;
    }

    public static final int MD5_FIELD_NUMBER = 10;
    private com.google.protobuf.ByteString md5_;
    /**
     * <pre>
     *md5
     * </pre>
     *
     * <code>bytes md5 = 10;</code>
     * @return The md5.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getMd5() {
        return md5_;
    }
    /**
     * <pre>
     *md5
     * </pre>
     *
     * <code>bytes md5 = 10;</code>
     * @param value The md5 to set.
     */
    private void setMd5(com.google.protobuf.ByteString value) {
        value.getClass();
        md5_ = value;
    }
    /**
     * <pre>
     *md5
     * </pre>
     *
     * <code>bytes md5 = 10;</code>
     */
    private void clearMd5() {

        md5_ = getDefaultInstance().getMd5();
    }

    public static final int SENDERDEVICEID_FIELD_NUMBER = 11;
    private com.google.protobuf.ByteString senderDeviceid_;
    /**
     * <pre>
     *sender设备id
     * </pre>
     *
     * <code>bytes senderDeviceid = 11;</code>
     * @return The senderDeviceid.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getSenderDeviceid() {
        return senderDeviceid_;
    }
    /**
     * <pre>
     *sender设备id
     * </pre>
     *
     * <code>bytes senderDeviceid = 11;</code>
     * @param value The senderDeviceid to set.
     */
    private void setSenderDeviceid(com.google.protobuf.ByteString value) {
        value.getClass();
        senderDeviceid_ = value;
    }
    /**
     * <pre>
     *sender设备id
     * </pre>
     *
     * <code>bytes senderDeviceid = 11;</code>
     */
    private void clearSenderDeviceid() {

        senderDeviceid_ = getDefaultInstance().getSenderDeviceid();
    }

    public static final int RECEIVERDEVICEID_FIELD_NUMBER = 12;
    private com.google.protobuf.ByteString receiverDeviceid_;
    /**
     * <pre>
     *receiver设备id
     * </pre>
     *
     * <code>bytes receiverDeviceid = 12;</code>
     * @return The receiverDeviceid.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getReceiverDeviceid() {
        return receiverDeviceid_;
    }
    /**
     * <pre>
     *receiver设备id
     * </pre>
     *
     * <code>bytes receiverDeviceid = 12;</code>
     * @param value The receiverDeviceid to set.
     */
    private void setReceiverDeviceid(com.google.protobuf.ByteString value) {
        value.getClass();
        receiverDeviceid_ = value;
    }
    /**
     * <pre>
     *receiver设备id
     * </pre>
     *
     * <code>bytes receiverDeviceid = 12;</code>
     */
    private void clearReceiverDeviceid() {

        receiverDeviceid_ = getDefaultInstance().getReceiverDeviceid();
    }

    public static final int EXTRA_FIELD_NUMBER = 13;
    private com.google.protobuf.ByteString extra_;
    /**
     * <pre>
     *需要额外字段可以自己定义,使用json
     * </pre>
     *
     * <code>bytes extra = 13;</code>
     * @return The extra.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getExtra() {
        return extra_;
    }
    /**
     * <pre>
     *需要额外字段可以自己定义,使用json
     * </pre>
     *
     * <code>bytes extra = 13;</code>
     * @param value The extra to set.
     */
    private void setExtra(com.google.protobuf.ByteString value) {
        value.getClass();
        extra_ = value;
    }
    /**
     * <pre>
     *需要额外字段可以自己定义,使用json
     * </pre>
     *
     * <code>bytes extra = 13;</code>
     */
    private void clearExtra() {

        extra_ = getDefaultInstance().getExtra();
    }

    public static final int ISCOMPLEX_FIELD_NUMBER = 14;
    private boolean iscomplex_;
    /**
     * <pre>
     *是否是复传视频
     * </pre>
     *
     * <code>bool iscomplex = 14;</code>
     * @return The iscomplex.
     */
    @java.lang.Override
    public boolean getIscomplex() {
        return iscomplex_;
    }
    /**
     * <pre>
     *是否是复传视频
     * </pre>
     *
     * <code>bool iscomplex = 14;</code>
     * @param value The iscomplex to set.
     */
    private void setIscomplex(boolean value) {

        iscomplex_ = value;
    }
    /**
     * <pre>
     *是否是复传视频
     * </pre>
     *
     * <code>bool iscomplex = 14;</code>
     */
    private void clearIscomplex() {

        iscomplex_ = false;
    }

    public static final int FLAG_FIELD_NUMBER = 15;
    private int flag_;
    /**
     * <pre>
     *文件标识,为1表明需要解密图片
     * </pre>
     *
     * <code>uint32 flag = 15;</code>
     * @return The flag.
     */
    @java.lang.Override
    public int getFlag() {
        return flag_;
    }
    /**
     * <pre>
     *文件标识,为1表明需要解密图片
     * </pre>
     *
     * <code>uint32 flag = 15;</code>
     * @param value The flag to set.
     */
    private void setFlag(int value) {

        flag_ = value;
    }
    /**
     * <pre>
     *文件标识,为1表明需要解密图片
     * </pre>
     *
     * <code>uint32 flag = 15;</code>
     */
    private void clearFlag() {

        flag_ = 0;
    }

    public static final int ENCRYPTKEY_FIELD_NUMBER = 16;
    private com.google.protobuf.ByteString encryptKey_;
    /**
     * <pre>
     *APP平台:aes加密数据key
     * </pre>
     *
     * <code>bytes encryptKey = 16;</code>
     * @return The encryptKey.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getEncryptKey() {
        return encryptKey_;
    }
    /**
     * <pre>
     *APP平台:aes加密数据key
     * </pre>
     *
     * <code>bytes encryptKey = 16;</code>
     * @param value The encryptKey to set.
     */
    private void setEncryptKey(com.google.protobuf.ByteString value) {
        value.getClass();
        encryptKey_ = value;
    }
    /**
     * <pre>
     *APP平台:aes加密数据key
     * </pre>
     *
     * <code>bytes encryptKey = 16;</code>
     */
    private void clearEncryptKey() {

        encryptKey_ = getDefaultInstance().getEncryptKey();
    }

    public static final int RANDOMKEY_FIELD_NUMBER = 17;
    private com.google.protobuf.ByteString randomKey_;
    /**
     * <pre>
     *APP平台: 随机数
     * </pre>
     *
     * <code>bytes randomKey = 17;</code>
     * @return The randomKey.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getRandomKey() {
        return randomKey_;
    }
    /**
     * <pre>
     *APP平台: 随机数
     * </pre>
     *
     * <code>bytes randomKey = 17;</code>
     * @param value The randomKey to set.
     */
    private void setRandomKey(com.google.protobuf.ByteString value) {
        value.getClass();
        randomKey_ = value;
    }
    /**
     * <pre>
     *APP平台: 随机数
     * </pre>
     *
     * <code>bytes randomKey = 17;</code>
     */
    private void clearRandomKey() {

        randomKey_ = getDefaultInstance().getRandomKey();
    }

    public static final int SESSIONID_FIELD_NUMBER = 18;
    private com.google.protobuf.ByteString sessionId_;
    /**
     * <pre>
     *APP平台: session ID
     * </pre>
     *
     * <code>bytes sessionId = 18;</code>
     * @return The sessionId.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getSessionId() {
        return sessionId_;
    }
    /**
     * <pre>
     *APP平台: session ID
     * </pre>
     *
     * <code>bytes sessionId = 18;</code>
     * @param value The sessionId to set.
     */
    private void setSessionId(com.google.protobuf.ByteString value) {
        value.getClass();
        sessionId_ = value;
    }
    /**
     * <pre>
     *APP平台: session ID
     * </pre>
     *
     * <code>bytes sessionId = 18;</code>
     */
    private void clearSessionId() {

        sessionId_ = getDefaultInstance().getSessionId();
    }

    public static final int ENCRYPTSIZE_FIELD_NUMBER = 19;
    private long encryptSize_;
    /**
     * <pre>
     *APP平台: 加密后文件大小
     * </pre>
     *
     * <code>uint64 encryptSize = 19;</code>
     * @return The encryptSize.
     */
    @java.lang.Override
    public long getEncryptSize() {
        return encryptSize_;
    }
    /**
     * <pre>
     *APP平台: 加密后文件大小
     * </pre>
     *
     * <code>uint64 encryptSize = 19;</code>
     * @param value The encryptSize to set.
     */
    private void setEncryptSize(long value) {

        encryptSize_ = value;
    }
    /**
     * <pre>
     *APP平台: 加密后文件大小
     * </pre>
     *
     * <code>uint64 encryptSize = 19;</code>
     */
    private void clearEncryptSize() {

        encryptSize_ = 0L;
    }

    public static final int THUMBNAILFILEID_FIELD_NUMBER = 20;
    private com.google.protobuf.ByteString thumbnailFileId_;
    /**
     * <pre>
     *APP平台: 视频缩略文件FileID
     * </pre>
     *
     * <code>bytes thumbnailFileId = 20;</code>
     * @return The thumbnailFileId.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getThumbnailFileId() {
        return thumbnailFileId_;
    }
    /**
     * <pre>
     *APP平台: 视频缩略文件FileID
     * </pre>
     *
     * <code>bytes thumbnailFileId = 20;</code>
     * @param value The thumbnailFileId to set.
     */
    private void setThumbnailFileId(com.google.protobuf.ByteString value) {
        value.getClass();
        thumbnailFileId_ = value;
    }
    /**
     * <pre>
     *APP平台: 视频缩略文件FileID
     * </pre>
     *
     * <code>bytes thumbnailFileId = 20;</code>
     */
    private void clearThumbnailFileId() {

        thumbnailFileId_ = getDefaultInstance().getThumbnailFileId();
    }

    public static final int MIDTHUMBNAILFILEID_FIELD_NUMBER = 21;
    private com.google.protobuf.ByteString midThumbnailFileId_;
    /**
     * <pre>
     *APP平台: 图片中缩略文件MidFileID
     * </pre>
     *
     * <code>bytes midThumbnailFileId = 21;</code>
     * @return The midThumbnailFileId.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getMidThumbnailFileId() {
        return midThumbnailFileId_;
    }
    /**
     * <pre>
     *APP平台: 图片中缩略文件MidFileID
     * </pre>
     *
     * <code>bytes midThumbnailFileId = 21;</code>
     * @param value The midThumbnailFileId to set.
     */
    private void setMidThumbnailFileId(com.google.protobuf.ByteString value) {
        value.getClass();
        midThumbnailFileId_ = value;
    }
    /**
     * <pre>
     *APP平台: 图片中缩略文件MidFileID
     * </pre>
     *
     * <code>bytes midThumbnailFileId = 21;</code>
     */
    private void clearMidThumbnailFileId() {

        midThumbnailFileId_ = getDefaultInstance().getMidThumbnailFileId();
    }

    public static final int MIDIMGSIZE_FIELD_NUMBER = 22;
    private long midImgSize_;
    /**
     * <pre>
     *APP平台: 中图大小
     * </pre>
     *
     * <code>uint64 midImgSize = 22;</code>
     * @return The midImgSize.
     */
    @java.lang.Override
    public long getMidImgSize() {
        return midImgSize_;
    }
    /**
     * <pre>
     *APP平台: 中图大小
     * </pre>
     *
     * <code>uint64 midImgSize = 22;</code>
     * @param value The midImgSize to set.
     */
    private void setMidImgSize(long value) {

        midImgSize_ = value;
    }
    /**
     * <pre>
     *APP平台: 中图大小
     * </pre>
     *
     * <code>uint64 midImgSize = 22;</code>
     */
    private void clearMidImgSize() {

        midImgSize_ = 0L;
    }

    public static final int THUMBIMGSIZE_FIELD_NUMBER = 23;
    private long thumbImgSize_;
    /**
     * <pre>
     *APP平台: 文件缩略大小
     * </pre>
     *
     * <code>uint64 thumbImgSize = 23;</code>
     * @return The thumbImgSize.
     */
    @java.lang.Override
    public long getThumbImgSize() {
        return thumbImgSize_;
    }
    /**
     * <pre>
     *APP平台: 文件缩略大小
     * </pre>
     *
     * <code>uint64 thumbImgSize = 23;</code>
     * @param value The thumbImgSize to set.
     */
    private void setThumbImgSize(long value) {

        thumbImgSize_ = value;
    }
    /**
     * <pre>
     *APP平台: 文件缩略大小
     * </pre>
     *
     * <code>uint64 thumbImgSize = 23;</code>
     */
    private void clearThumbImgSize() {

        thumbImgSize_ = 0L;
    }

    public static final int WECHATAUTHKEY_FIELD_NUMBER = 25;
    private com.google.protobuf.ByteString wechatAuthKey_;
    /**
     * <pre>
     *微信文件认证key
     * </pre>
     *
     * <code>bytes wechatAuthKey = 25;</code>
     * @return The wechatAuthKey.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getWechatAuthKey() {
        return wechatAuthKey_;
    }
    /**
     * <pre>
     *微信文件认证key
     * </pre>
     *
     * <code>bytes wechatAuthKey = 25;</code>
     * @param value The wechatAuthKey to set.
     */
    private void setWechatAuthKey(com.google.protobuf.ByteString value) {
        value.getClass();
        wechatAuthKey_ = value;
    }
    /**
     * <pre>
     *微信文件认证key
     * </pre>
     *
     * <code>bytes wechatAuthKey = 25;</code>
     */
    private void clearWechatAuthKey() {

        wechatAuthKey_ = getDefaultInstance().getWechatAuthKey();
    }

    public static final int WECHATCDNLDURL_FIELD_NUMBER = 26;
    private com.google.protobuf.ByteString wechatCdnLdUrl_;
    /**
     * <pre>
     *文件的地址
     * </pre>
     *
     * <code>bytes wechatCdnLdUrl = 26;</code>
     * @return The wechatCdnLdUrl.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getWechatCdnLdUrl() {
        return wechatCdnLdUrl_;
    }
    /**
     * <pre>
     *文件的地址
     * </pre>
     *
     * <code>bytes wechatCdnLdUrl = 26;</code>
     * @param value The wechatCdnLdUrl to set.
     */
    private void setWechatCdnLdUrl(com.google.protobuf.ByteString value) {
        value.getClass();
        wechatCdnLdUrl_ = value;
    }
    /**
     * <pre>
     *文件的地址
     * </pre>
     *
     * <code>bytes wechatCdnLdUrl = 26;</code>
     */
    private void clearWechatCdnLdUrl() {

        wechatCdnLdUrl_ = getDefaultInstance().getWechatCdnLdUrl();
    }

    public static final int WECHATCDNLDSIZE_FIELD_NUMBER = 27;
    private int wechatCdnLdSize_;
    /**
     * <pre>
     *文件大小
     * </pre>
     *
     * <code>uint32 wechatCdnLdSize = 27;</code>
     * @return The wechatCdnLdSize.
     */
    @java.lang.Override
    public int getWechatCdnLdSize() {
        return wechatCdnLdSize_;
    }
    /**
     * <pre>
     *文件大小
     * </pre>
     *
     * <code>uint32 wechatCdnLdSize = 27;</code>
     * @param value The wechatCdnLdSize to set.
     */
    private void setWechatCdnLdSize(int value) {

        wechatCdnLdSize_ = value;
    }
    /**
     * <pre>
     *文件大小
     * </pre>
     *
     * <code>uint32 wechatCdnLdSize = 27;</code>
     */
    private void clearWechatCdnLdSize() {

        wechatCdnLdSize_ = 0;
    }

    public static final int WECHATCDNLDWIDTH_FIELD_NUMBER = 28;
    private int wechatCdnLdWidth_;
    /**
     * <pre>
     *文件宽
     * </pre>
     *
     * <code>uint32 wechatCdnLdWidth = 28;</code>
     * @return The wechatCdnLdWidth.
     */
    @java.lang.Override
    public int getWechatCdnLdWidth() {
        return wechatCdnLdWidth_;
    }
    /**
     * <pre>
     *文件宽
     * </pre>
     *
     * <code>uint32 wechatCdnLdWidth = 28;</code>
     * @param value The wechatCdnLdWidth to set.
     */
    private void setWechatCdnLdWidth(int value) {

        wechatCdnLdWidth_ = value;
    }
    /**
     * <pre>
     *文件宽
     * </pre>
     *
     * <code>uint32 wechatCdnLdWidth = 28;</code>
     */
    private void clearWechatCdnLdWidth() {

        wechatCdnLdWidth_ = 0;
    }

    public static final int WECHATCDNLDHEIGHT_FIELD_NUMBER = 29;
    private int wechatCdnLdHeight_;
    /**
     * <pre>
     *文件高
     * </pre>
     *
     * <code>uint32 wechatCdnLdHeight = 29;</code>
     * @return The wechatCdnLdHeight.
     */
    @java.lang.Override
    public int getWechatCdnLdHeight() {
        return wechatCdnLdHeight_;
    }
    /**
     * <pre>
     *文件高
     * </pre>
     *
     * <code>uint32 wechatCdnLdHeight = 29;</code>
     * @param value The wechatCdnLdHeight to set.
     */
    private void setWechatCdnLdHeight(int value) {

        wechatCdnLdHeight_ = value;
    }
    /**
     * <pre>
     *文件高
     * </pre>
     *
     * <code>uint32 wechatCdnLdHeight = 29;</code>
     */
    private void clearWechatCdnLdHeight() {

        wechatCdnLdHeight_ = 0;
    }

    public static final int WECHATCDNLDMD5_FIELD_NUMBER = 30;
    private com.google.protobuf.ByteString wechatCdnLdMd5_;
    /**
     * <pre>
     *文件MD5
     * </pre>
     *
     * <code>bytes wechatCdnLdMd5 = 30;</code>
     * @return The wechatCdnLdMd5.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getWechatCdnLdMd5() {
        return wechatCdnLdMd5_;
    }
    /**
     * <pre>
     *文件MD5
     * </pre>
     *
     * <code>bytes wechatCdnLdMd5 = 30;</code>
     * @param value The wechatCdnLdMd5 to set.
     */
    private void setWechatCdnLdMd5(com.google.protobuf.ByteString value) {
        value.getClass();
        wechatCdnLdMd5_ = value;
    }
    /**
     * <pre>
     *文件MD5
     * </pre>
     *
     * <code>bytes wechatCdnLdMd5 = 30;</code>
     */
    private void clearWechatCdnLdMd5() {

        wechatCdnLdMd5_ = getDefaultInstance().getWechatCdnLdMd5();
    }

    public static final int WECHATCDNLDAESKEY_FIELD_NUMBER = 31;
    private com.google.protobuf.ByteString wechatCdnLdAeskey_;
    /**
     * <pre>
     *文件的aesKey
     * </pre>
     *
     * <code>bytes wechatCdnLdAeskey = 31;</code>
     * @return The wechatCdnLdAeskey.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getWechatCdnLdAeskey() {
        return wechatCdnLdAeskey_;
    }
    /**
     * <pre>
     *文件的aesKey
     * </pre>
     *
     * <code>bytes wechatCdnLdAeskey = 31;</code>
     * @param value The wechatCdnLdAeskey to set.
     */
    private void setWechatCdnLdAeskey(com.google.protobuf.ByteString value) {
        value.getClass();
        wechatCdnLdAeskey_ = value;
    }
    /**
     * <pre>
     *文件的aesKey
     * </pre>
     *
     * <code>bytes wechatCdnLdAeskey = 31;</code>
     */
    private void clearWechatCdnLdAeskey() {

        wechatCdnLdAeskey_ = getDefaultInstance().getWechatCdnLdAeskey();
    }

    public static final int WECHATMIDIMAGE_FIELD_NUMBER = 32;
    private WechatMidImage wechatMidImage_;
    /**
     * <pre>
     *微信中图对象,
     *META_INFO接口返回的微信文件消息对象独有字段
     * </pre>
     *
     * <code>WechatMidImage wechatMidImage = 32;</code>
     */
    @java.lang.Override
    public boolean hasWechatMidImage() {
        return wechatMidImage_ != null;
    }
    /**
     * <pre>
     *微信中图对象,
     *META_INFO接口返回的微信文件消息对象独有字段
     * </pre>
     *
     * <code>WechatMidImage wechatMidImage = 32;</code>
     */
    @java.lang.Override
    public WechatMidImage getWechatMidImage() {
        return wechatMidImage_ == null ? WechatMidImage.getDefaultInstance() : wechatMidImage_;
    }
    /**
     * <pre>
     *微信中图对象,
     *META_INFO接口返回的微信文件消息对象独有字段
     * </pre>
     *
     * <code>WechatMidImage wechatMidImage = 32;</code>
     */
    private void setWechatMidImage(WechatMidImage value) {
        value.getClass();
        wechatMidImage_ = value;

    }
    /**
     * <pre>
     *微信中图对象,
     *META_INFO接口返回的微信文件消息对象独有字段
     * </pre>
     *
     * <code>WechatMidImage wechatMidImage = 32;</code>
     */
    private void mergeWechatMidImage(WechatMidImage value) {
        value.getClass();
        if (wechatMidImage_ != null &&
                wechatMidImage_ != WechatMidImage.getDefaultInstance()) {
            wechatMidImage_ =
                    WechatMidImage.newBuilder(wechatMidImage_).mergeFrom(value).buildPartial();
        } else {
            wechatMidImage_ = value;
        }

    }
    /**
     * <pre>
     *微信中图对象,
     *META_INFO接口返回的微信文件消息对象独有字段
     * </pre>
     *
     * <code>WechatMidImage wechatMidImage = 32;</code>
     */
    private void clearWechatMidImage() {  wechatMidImage_ = null;

    }

    public static final int QYFILELINKCOVERURL_FIELD_NUMBER = 33;
    private com.google.protobuf.ByteString qyFileLinkCoverUrl_;
    /**
     * <pre>
     *真实文件封面地址
     * </pre>
     *
     * <code>bytes qyFileLinkCoverUrl = 33;</code>
     * @return The qyFileLinkCoverUrl.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getQyFileLinkCoverUrl() {
        return qyFileLinkCoverUrl_;
    }
    /**
     * <pre>
     *真实文件封面地址
     * </pre>
     *
     * <code>bytes qyFileLinkCoverUrl = 33;</code>
     * @param value The qyFileLinkCoverUrl to set.
     */
    private void setQyFileLinkCoverUrl(com.google.protobuf.ByteString value) {
        value.getClass();
        qyFileLinkCoverUrl_ = value;
    }
    /**
     * <pre>
     *真实文件封面地址
     * </pre>
     *
     * <code>bytes qyFileLinkCoverUrl = 33;</code>
     */
    private void clearQyFileLinkCoverUrl() {

        qyFileLinkCoverUrl_ = getDefaultInstance().getQyFileLinkCoverUrl();
    }

    public static final int QYFILEFORWARDINFO_FIELD_NUMBER = 34;
    private com.google.protobuf.ByteString qyFileForwardInfo_;
    /**
     * <pre>
     *真实文件的转发信息
     * </pre>
     *
     * <code>bytes qyFileForwardInfo = 34;</code>
     * @return The qyFileForwardInfo.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getQyFileForwardInfo() {
        return qyFileForwardInfo_;
    }
    /**
     * <pre>
     *真实文件的转发信息
     * </pre>
     *
     * <code>bytes qyFileForwardInfo = 34;</code>
     * @param value The qyFileForwardInfo to set.
     */
    private void setQyFileForwardInfo(com.google.protobuf.ByteString value) {
        value.getClass();
        qyFileForwardInfo_ = value;
    }
    /**
     * <pre>
     *真实文件的转发信息
     * </pre>
     *
     * <code>bytes qyFileForwardInfo = 34;</code>
     */
    private void clearQyFileForwardInfo() {

        qyFileForwardInfo_ = getDefaultInstance().getQyFileForwardInfo();
    }

    public static final int DECRYPTRET_FIELD_NUMBER = 201;
    private int decryptRet_;
    /**
     * <pre>
     *则专有属性, 解密是否成功: 0: 成功, 其他: 失败
     * </pre>
     *
     * <code>int32 decryptRet = 201;</code>
     * @return The decryptRet.
     */
    @java.lang.Override
    public int getDecryptRet() {
        return decryptRet_;
    }
    /**
     * <pre>
     *则专有属性, 解密是否成功: 0: 成功, 其他: 失败
     * </pre>
     *
     * <code>int32 decryptRet = 201;</code>
     * @param value The decryptRet to set.
     */
    private void setDecryptRet(int value) {

        decryptRet_ = value;
    }
    /**
     * <pre>
     *则专有属性, 解密是否成功: 0: 成功, 其他: 失败
     * </pre>
     *
     * <code>int32 decryptRet = 201;</code>
     */
    private void clearDecryptRet() {

        decryptRet_ = 0;
    }

    public static final int THUMBNAILPATH_FIELD_NUMBER = 202;
    private com.google.protobuf.ByteString thumbnailPath_;
    /**
     * <pre>
     *APP平台: 文件缩略路径
     * </pre>
     *
     * <code>bytes thumbnailPath = 202;</code>
     * @return The thumbnailPath.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getThumbnailPath() {
        return thumbnailPath_;
    }
    /**
     * <pre>
     *APP平台: 文件缩略路径
     * </pre>
     *
     * <code>bytes thumbnailPath = 202;</code>
     * @param value The thumbnailPath to set.
     */
    private void setThumbnailPath(com.google.protobuf.ByteString value) {
        value.getClass();
        thumbnailPath_ = value;
    }
    /**
     * <pre>
     *APP平台: 文件缩略路径
     * </pre>
     *
     * <code>bytes thumbnailPath = 202;</code>
     */
    private void clearThumbnailPath() {

        thumbnailPath_ = getDefaultInstance().getThumbnailPath();
    }

    public static final int MIDTHUMBNAILPATH_FIELD_NUMBER = 203;
    private com.google.protobuf.ByteString midThumbnailPath_;
    /**
     * <pre>
     *APP平台: 文件缩略路径
     * </pre>
     *
     * <code>bytes midThumbnailPath = 203;</code>
     * @return The midThumbnailPath.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getMidThumbnailPath() {
        return midThumbnailPath_;
    }
    /**
     * <pre>
     *APP平台: 文件缩略路径
     * </pre>
     *
     * <code>bytes midThumbnailPath = 203;</code>
     * @param value The midThumbnailPath to set.
     */
    private void setMidThumbnailPath(com.google.protobuf.ByteString value) {
        value.getClass();
        midThumbnailPath_ = value;
    }
    /**
     * <pre>
     *APP平台: 文件缩略路径
     * </pre>
     *
     * <code>bytes midThumbnailPath = 203;</code>
     */
    private void clearMidThumbnailPath() {

        midThumbnailPath_ = getDefaultInstance().getMidThumbnailPath();
    }

    public static FileMessage parseFrom(
            java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static FileMessage parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static FileMessage parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static FileMessage parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static FileMessage parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static FileMessage parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static FileMessage parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static FileMessage parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static FileMessage parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static FileMessage parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static FileMessage parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static FileMessage parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(FileMessage prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    FileMessage, Builder> implements
            FileMessageOrBuilder {
        // Construct using FileMessage.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <pre>
         *文件ID
         * </pre>
         *
         * <code>bytes fileId = 1;</code>
         * @return The fileId.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getFileId() {
            return instance.getFileId();
        }
        /**
         * <pre>
         *文件ID
         * </pre>
         *
         * <code>bytes fileId = 1;</code>
         * @param value The fileId to set.
         * @return This builder for chaining.
         */
        public Builder setFileId(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setFileId(value);
            return this;
        }
        /**
         * <pre>
         *文件ID
         * </pre>
         *
         * <code>bytes fileId = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearFileId() {
            copyOnWrite();
            instance.clearFileId();
            return this;
        }

        /**
         * <pre>
         *文件名字
         * </pre>
         *
         * <code>bytes fileName = 2;</code>
         * @return The fileName.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getFileName() {
            return instance.getFileName();
        }
        /**
         * <pre>
         *文件名字
         * </pre>
         *
         * <code>bytes fileName = 2;</code>
         * @param value The fileName to set.
         * @return This builder for chaining.
         */
        public Builder setFileName(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setFileName(value);
            return this;
        }
        /**
         * <pre>
         *文件名字
         * </pre>
         *
         * <code>bytes fileName = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearFileName() {
            copyOnWrite();
            instance.clearFileName();
            return this;
        }

        /**
         * <pre>
         *文件URL
         * </pre>
         *
         * <code>bytes url = 3;</code>
         * @return The url.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getUrl() {
            return instance.getUrl();
        }
        /**
         * <pre>
         *文件URL
         * </pre>
         *
         * <code>bytes url = 3;</code>
         * @param value The url to set.
         * @return This builder for chaining.
         */
        public Builder setUrl(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setUrl(value);
            return this;
        }
        /**
         * <pre>
         *文件URL
         * </pre>
         *
         * <code>bytes url = 3;</code>
         * @return This builder for chaining.
         */
        public Builder clearUrl() {
            copyOnWrite();
            instance.clearUrl();
            return this;
        }

        /**
         * <pre>
         *文件大小
         * </pre>
         *
         * <code>uint64 size = 4;</code>
         * @return The size.
         */
        @java.lang.Override
        public long getSize() {
            return instance.getSize();
        }
        /**
         * <pre>
         *文件大小
         * </pre>
         *
         * <code>uint64 size = 4;</code>
         * @param value The size to set.
         * @return This builder for chaining.
         */
        public Builder setSize(long value) {
            copyOnWrite();
            instance.setSize(value);
            return this;
        }
        /**
         * <pre>
         *文件大小
         * </pre>
         *
         * <code>uint64 size = 4;</code>
         * @return This builder for chaining.
         */
        public Builder clearSize() {
            copyOnWrite();
            instance.clearSize();
            return this;
        }

        /**
         * <pre>
         *图片专有的三个属性
         *宽
         * </pre>
         *
         * <code>uint32 width = 5;</code>
         * @return The width.
         */
        @java.lang.Override
        public int getWidth() {
            return instance.getWidth();
        }
        /**
         * <pre>
         *图片专有的三个属性
         *宽
         * </pre>
         *
         * <code>uint32 width = 5;</code>
         * @param value The width to set.
         * @return This builder for chaining.
         */
        public Builder setWidth(int value) {
            copyOnWrite();
            instance.setWidth(value);
            return this;
        }
        /**
         * <pre>
         *图片专有的三个属性
         *宽
         * </pre>
         *
         * <code>uint32 width = 5;</code>
         * @return This builder for chaining.
         */
        public Builder clearWidth() {
            copyOnWrite();
            instance.clearWidth();
            return this;
        }

        /**
         * <pre>
         *高
         * </pre>
         *
         * <code>uint32 height = 6;</code>
         * @return The height.
         */
        @java.lang.Override
        public int getHeight() {
            return instance.getHeight();
        }
        /**
         * <pre>
         *高
         * </pre>
         *
         * <code>uint32 height = 6;</code>
         * @param value The height to set.
         * @return This builder for chaining.
         */
        public Builder setHeight(int value) {
            copyOnWrite();
            instance.setHeight(value);
            return this;
        }
        /**
         * <pre>
         *高
         * </pre>
         *
         * <code>uint32 height = 6;</code>
         * @return This builder for chaining.
         */
        public Builder clearHeight() {
            copyOnWrite();
            instance.clearHeight();
            return this;
        }

        /**
         * <pre>
         *voiceTime语音专有属性
         * </pre>
         *
         * <code>uint32 voiceTime = 7;</code>
         * @return The voiceTime.
         */
        @java.lang.Override
        public int getVoiceTime() {
            return instance.getVoiceTime();
        }
        /**
         * <pre>
         *voiceTime语音专有属性
         * </pre>
         *
         * <code>uint32 voiceTime = 7;</code>
         * @param value The voiceTime to set.
         * @return This builder for chaining.
         */
        public Builder setVoiceTime(int value) {
            copyOnWrite();
            instance.setVoiceTime(value);
            return this;
        }
        /**
         * <pre>
         *voiceTime语音专有属性
         * </pre>
         *
         * <code>uint32 voiceTime = 7;</code>
         * @return This builder for chaining.
         */
        public Builder clearVoiceTime() {
            copyOnWrite();
            instance.clearVoiceTime();
            return this;
        }

        /**
         * <pre>
         *aeskey
         * </pre>
         *
         * <code>bytes aesKey = 8;</code>
         * @return The aesKey.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getAesKey() {
            return instance.getAesKey();
        }
        /**
         * <pre>
         *aeskey
         * </pre>
         *
         * <code>bytes aesKey = 8;</code>
         * @param value The aesKey to set.
         * @return This builder for chaining.
         */
        public Builder setAesKey(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setAesKey(value);
            return this;
        }
        /**
         * <pre>
         *aeskey
         * </pre>
         *
         * <code>bytes aesKey = 8;</code>
         * @return This builder for chaining.
         */
        public Builder clearAesKey() {
            copyOnWrite();
            instance.clearAesKey();
            return this;
        }

        /**
         * <pre>
         *是否是高视频
         * </pre>
         *
         * <code>bool isHd = 9;</code>
         * @return The isHd.
         */
        @java.lang.Override
        public boolean getIsHd() {
            return instance.getIsHd();
        }
        /**
         * <pre>
         *是否是高视频
         * </pre>
         *
         * <code>bool isHd = 9;</code>
         * @param value The isHd to set.
         * @return This builder for chaining.
         */
        public Builder setIsHd(boolean value) {
            copyOnWrite();
            instance.setIsHd(value);
            return this;
        }
        /**
         * <pre>
         *是否是高视频
         * </pre>
         *
         * <code>bool isHd = 9;</code>
         * @return This builder for chaining.
         */
        public Builder clearIsHd() {
            copyOnWrite();
            instance.clearIsHd();
            return this;
        }

        /**
         * <pre>
         *md5
         * </pre>
         *
         * <code>bytes md5 = 10;</code>
         * @return The md5.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getMd5() {
            return instance.getMd5();
        }
        /**
         * <pre>
         *md5
         * </pre>
         *
         * <code>bytes md5 = 10;</code>
         * @param value The md5 to set.
         * @return This builder for chaining.
         */
        public Builder setMd5(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setMd5(value);
            return this;
        }
        /**
         * <pre>
         *md5
         * </pre>
         *
         * <code>bytes md5 = 10;</code>
         * @return This builder for chaining.
         */
        public Builder clearMd5() {
            copyOnWrite();
            instance.clearMd5();
            return this;
        }

        /**
         * <pre>
         *sender设备id
         * </pre>
         *
         * <code>bytes senderDeviceid = 11;</code>
         * @return The senderDeviceid.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getSenderDeviceid() {
            return instance.getSenderDeviceid();
        }
        /**
         * <pre>
         *sender设备id
         * </pre>
         *
         * <code>bytes senderDeviceid = 11;</code>
         * @param value The senderDeviceid to set.
         * @return This builder for chaining.
         */
        public Builder setSenderDeviceid(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setSenderDeviceid(value);
            return this;
        }
        /**
         * <pre>
         *sender设备id
         * </pre>
         *
         * <code>bytes senderDeviceid = 11;</code>
         * @return This builder for chaining.
         */
        public Builder clearSenderDeviceid() {
            copyOnWrite();
            instance.clearSenderDeviceid();
            return this;
        }

        /**
         * <pre>
         *receiver设备id
         * </pre>
         *
         * <code>bytes receiverDeviceid = 12;</code>
         * @return The receiverDeviceid.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getReceiverDeviceid() {
            return instance.getReceiverDeviceid();
        }
        /**
         * <pre>
         *receiver设备id
         * </pre>
         *
         * <code>bytes receiverDeviceid = 12;</code>
         * @param value The receiverDeviceid to set.
         * @return This builder for chaining.
         */
        public Builder setReceiverDeviceid(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setReceiverDeviceid(value);
            return this;
        }
        /**
         * <pre>
         *receiver设备id
         * </pre>
         *
         * <code>bytes receiverDeviceid = 12;</code>
         * @return This builder for chaining.
         */
        public Builder clearReceiverDeviceid() {
            copyOnWrite();
            instance.clearReceiverDeviceid();
            return this;
        }

        /**
         * <pre>
         *需要额外字段可以自己定义,使用json
         * </pre>
         *
         * <code>bytes extra = 13;</code>
         * @return The extra.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getExtra() {
            return instance.getExtra();
        }
        /**
         * <pre>
         *需要额外字段可以自己定义,使用json
         * </pre>
         *
         * <code>bytes extra = 13;</code>
         * @param value The extra to set.
         * @return This builder for chaining.
         */
        public Builder setExtra(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setExtra(value);
            return this;
        }
        /**
         * <pre>
         *需要额外字段可以自己定义,使用json
         * </pre>
         *
         * <code>bytes extra = 13;</code>
         * @return This builder for chaining.
         */
        public Builder clearExtra() {
            copyOnWrite();
            instance.clearExtra();
            return this;
        }

        /**
         * <pre>
         *是否是复传视频
         * </pre>
         *
         * <code>bool iscomplex = 14;</code>
         * @return The iscomplex.
         */
        @java.lang.Override
        public boolean getIscomplex() {
            return instance.getIscomplex();
        }
        /**
         * <pre>
         *是否是复传视频
         * </pre>
         *
         * <code>bool iscomplex = 14;</code>
         * @param value The iscomplex to set.
         * @return This builder for chaining.
         */
        public Builder setIscomplex(boolean value) {
            copyOnWrite();
            instance.setIscomplex(value);
            return this;
        }
        /**
         * <pre>
         *是否是复传视频
         * </pre>
         *
         * <code>bool iscomplex = 14;</code>
         * @return This builder for chaining.
         */
        public Builder clearIscomplex() {
            copyOnWrite();
            instance.clearIscomplex();
            return this;
        }

        /**
         * <pre>
         *文件标识,为1表明需要解密图片
         * </pre>
         *
         * <code>uint32 flag = 15;</code>
         * @return The flag.
         */
        @java.lang.Override
        public int getFlag() {
            return instance.getFlag();
        }
        /**
         * <pre>
         *文件标识,为1表明需要解密图片
         * </pre>
         *
         * <code>uint32 flag = 15;</code>
         * @param value The flag to set.
         * @return This builder for chaining.
         */
        public Builder setFlag(int value) {
            copyOnWrite();
            instance.setFlag(value);
            return this;
        }
        /**
         * <pre>
         *文件标识,为1表明需要解密图片
         * </pre>
         *
         * <code>uint32 flag = 15;</code>
         * @return This builder for chaining.
         */
        public Builder clearFlag() {
            copyOnWrite();
            instance.clearFlag();
            return this;
        }

        /**
         * <pre>
         *APP平台:aes加密数据key
         * </pre>
         *
         * <code>bytes encryptKey = 16;</code>
         * @return The encryptKey.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getEncryptKey() {
            return instance.getEncryptKey();
        }
        /**
         * <pre>
         *APP平台:aes加密数据key
         * </pre>
         *
         * <code>bytes encryptKey = 16;</code>
         * @param value The encryptKey to set.
         * @return This builder for chaining.
         */
        public Builder setEncryptKey(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setEncryptKey(value);
            return this;
        }
        /**
         * <pre>
         *APP平台:aes加密数据key
         * </pre>
         *
         * <code>bytes encryptKey = 16;</code>
         * @return This builder for chaining.
         */
        public Builder clearEncryptKey() {
            copyOnWrite();
            instance.clearEncryptKey();
            return this;
        }

        /**
         * <pre>
         *APP平台: 随机数
         * </pre>
         *
         * <code>bytes randomKey = 17;</code>
         * @return The randomKey.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getRandomKey() {
            return instance.getRandomKey();
        }
        /**
         * <pre>
         *APP平台: 随机数
         * </pre>
         *
         * <code>bytes randomKey = 17;</code>
         * @param value The randomKey to set.
         * @return This builder for chaining.
         */
        public Builder setRandomKey(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setRandomKey(value);
            return this;
        }
        /**
         * <pre>
         *APP平台: 随机数
         * </pre>
         *
         * <code>bytes randomKey = 17;</code>
         * @return This builder for chaining.
         */
        public Builder clearRandomKey() {
            copyOnWrite();
            instance.clearRandomKey();
            return this;
        }

        /**
         * <pre>
         *APP平台: session ID
         * </pre>
         *
         * <code>bytes sessionId = 18;</code>
         * @return The sessionId.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getSessionId() {
            return instance.getSessionId();
        }
        /**
         * <pre>
         *APP平台: session ID
         * </pre>
         *
         * <code>bytes sessionId = 18;</code>
         * @param value The sessionId to set.
         * @return This builder for chaining.
         */
        public Builder setSessionId(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setSessionId(value);
            return this;
        }
        /**
         * <pre>
         *APP平台: session ID
         * </pre>
         *
         * <code>bytes sessionId = 18;</code>
         * @return This builder for chaining.
         */
        public Builder clearSessionId() {
            copyOnWrite();
            instance.clearSessionId();
            return this;
        }

        /**
         * <pre>
         *APP平台: 加密后文件大小
         * </pre>
         *
         * <code>uint64 encryptSize = 19;</code>
         * @return The encryptSize.
         */
        @java.lang.Override
        public long getEncryptSize() {
            return instance.getEncryptSize();
        }
        /**
         * <pre>
         *APP平台: 加密后文件大小
         * </pre>
         *
         * <code>uint64 encryptSize = 19;</code>
         * @param value The encryptSize to set.
         * @return This builder for chaining.
         */
        public Builder setEncryptSize(long value) {
            copyOnWrite();
            instance.setEncryptSize(value);
            return this;
        }
        /**
         * <pre>
         *APP平台: 加密后文件大小
         * </pre>
         *
         * <code>uint64 encryptSize = 19;</code>
         * @return This builder for chaining.
         */
        public Builder clearEncryptSize() {
            copyOnWrite();
            instance.clearEncryptSize();
            return this;
        }

        /**
         * <pre>
         *APP平台: 视频缩略文件FileID
         * </pre>
         *
         * <code>bytes thumbnailFileId = 20;</code>
         * @return The thumbnailFileId.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getThumbnailFileId() {
            return instance.getThumbnailFileId();
        }
        /**
         * <pre>
         *APP平台: 视频缩略文件FileID
         * </pre>
         *
         * <code>bytes thumbnailFileId = 20;</code>
         * @param value The thumbnailFileId to set.
         * @return This builder for chaining.
         */
        public Builder setThumbnailFileId(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setThumbnailFileId(value);
            return this;
        }
        /**
         * <pre>
         *APP平台: 视频缩略文件FileID
         * </pre>
         *
         * <code>bytes thumbnailFileId = 20;</code>
         * @return This builder for chaining.
         */
        public Builder clearThumbnailFileId() {
            copyOnWrite();
            instance.clearThumbnailFileId();
            return this;
        }

        /**
         * <pre>
         *APP平台: 图片中缩略文件MidFileID
         * </pre>
         *
         * <code>bytes midThumbnailFileId = 21;</code>
         * @return The midThumbnailFileId.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getMidThumbnailFileId() {
            return instance.getMidThumbnailFileId();
        }
        /**
         * <pre>
         *APP平台: 图片中缩略文件MidFileID
         * </pre>
         *
         * <code>bytes midThumbnailFileId = 21;</code>
         * @param value The midThumbnailFileId to set.
         * @return This builder for chaining.
         */
        public Builder setMidThumbnailFileId(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setMidThumbnailFileId(value);
            return this;
        }
        /**
         * <pre>
         *APP平台: 图片中缩略文件MidFileID
         * </pre>
         *
         * <code>bytes midThumbnailFileId = 21;</code>
         * @return This builder for chaining.
         */
        public Builder clearMidThumbnailFileId() {
            copyOnWrite();
            instance.clearMidThumbnailFileId();
            return this;
        }

        /**
         * <pre>
         *APP平台: 中图大小
         * </pre>
         *
         * <code>uint64 midImgSize = 22;</code>
         * @return The midImgSize.
         */
        @java.lang.Override
        public long getMidImgSize() {
            return instance.getMidImgSize();
        }
        /**
         * <pre>
         *APP平台: 中图大小
         * </pre>
         *
         * <code>uint64 midImgSize = 22;</code>
         * @param value The midImgSize to set.
         * @return This builder for chaining.
         */
        public Builder setMidImgSize(long value) {
            copyOnWrite();
            instance.setMidImgSize(value);
            return this;
        }
        /**
         * <pre>
         *APP平台: 中图大小
         * </pre>
         *
         * <code>uint64 midImgSize = 22;</code>
         * @return This builder for chaining.
         */
        public Builder clearMidImgSize() {
            copyOnWrite();
            instance.clearMidImgSize();
            return this;
        }

        /**
         * <pre>
         *APP平台: 文件缩略大小
         * </pre>
         *
         * <code>uint64 thumbImgSize = 23;</code>
         * @return The thumbImgSize.
         */
        @java.lang.Override
        public long getThumbImgSize() {
            return instance.getThumbImgSize();
        }
        /**
         * <pre>
         *APP平台: 文件缩略大小
         * </pre>
         *
         * <code>uint64 thumbImgSize = 23;</code>
         * @param value The thumbImgSize to set.
         * @return This builder for chaining.
         */
        public Builder setThumbImgSize(long value) {
            copyOnWrite();
            instance.setThumbImgSize(value);
            return this;
        }
        /**
         * <pre>
         *APP平台: 文件缩略大小
         * </pre>
         *
         * <code>uint64 thumbImgSize = 23;</code>
         * @return This builder for chaining.
         */
        public Builder clearThumbImgSize() {
            copyOnWrite();
            instance.clearThumbImgSize();
            return this;
        }

        /**
         * <pre>
         *微信文件认证key
         * </pre>
         *
         * <code>bytes wechatAuthKey = 25;</code>
         * @return The wechatAuthKey.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getWechatAuthKey() {
            return instance.getWechatAuthKey();
        }
        /**
         * <pre>
         *微信文件认证key
         * </pre>
         *
         * <code>bytes wechatAuthKey = 25;</code>
         * @param value The wechatAuthKey to set.
         * @return This builder for chaining.
         */
        public Builder setWechatAuthKey(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setWechatAuthKey(value);
            return this;
        }
        /**
         * <pre>
         *微信文件认证key
         * </pre>
         *
         * <code>bytes wechatAuthKey = 25;</code>
         * @return This builder for chaining.
         */
        public Builder clearWechatAuthKey() {
            copyOnWrite();
            instance.clearWechatAuthKey();
            return this;
        }

        /**
         * <pre>
         *文件的地址
         * </pre>
         *
         * <code>bytes wechatCdnLdUrl = 26;</code>
         * @return The wechatCdnLdUrl.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getWechatCdnLdUrl() {
            return instance.getWechatCdnLdUrl();
        }
        /**
         * <pre>
         *文件的地址
         * </pre>
         *
         * <code>bytes wechatCdnLdUrl = 26;</code>
         * @param value The wechatCdnLdUrl to set.
         * @return This builder for chaining.
         */
        public Builder setWechatCdnLdUrl(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setWechatCdnLdUrl(value);
            return this;
        }
        /**
         * <pre>
         *文件的地址
         * </pre>
         *
         * <code>bytes wechatCdnLdUrl = 26;</code>
         * @return This builder for chaining.
         */
        public Builder clearWechatCdnLdUrl() {
            copyOnWrite();
            instance.clearWechatCdnLdUrl();
            return this;
        }

        /**
         * <pre>
         *文件大小
         * </pre>
         *
         * <code>uint32 wechatCdnLdSize = 27;</code>
         * @return The wechatCdnLdSize.
         */
        @java.lang.Override
        public int getWechatCdnLdSize() {
            return instance.getWechatCdnLdSize();
        }
        /**
         * <pre>
         *文件大小
         * </pre>
         *
         * <code>uint32 wechatCdnLdSize = 27;</code>
         * @param value The wechatCdnLdSize to set.
         * @return This builder for chaining.
         */
        public Builder setWechatCdnLdSize(int value) {
            copyOnWrite();
            instance.setWechatCdnLdSize(value);
            return this;
        }
        /**
         * <pre>
         *文件大小
         * </pre>
         *
         * <code>uint32 wechatCdnLdSize = 27;</code>
         * @return This builder for chaining.
         */
        public Builder clearWechatCdnLdSize() {
            copyOnWrite();
            instance.clearWechatCdnLdSize();
            return this;
        }

        /**
         * <pre>
         *文件宽
         * </pre>
         *
         * <code>uint32 wechatCdnLdWidth = 28;</code>
         * @return The wechatCdnLdWidth.
         */
        @java.lang.Override
        public int getWechatCdnLdWidth() {
            return instance.getWechatCdnLdWidth();
        }
        /**
         * <pre>
         *文件宽
         * </pre>
         *
         * <code>uint32 wechatCdnLdWidth = 28;</code>
         * @param value The wechatCdnLdWidth to set.
         * @return This builder for chaining.
         */
        public Builder setWechatCdnLdWidth(int value) {
            copyOnWrite();
            instance.setWechatCdnLdWidth(value);
            return this;
        }
        /**
         * <pre>
         *文件宽
         * </pre>
         *
         * <code>uint32 wechatCdnLdWidth = 28;</code>
         * @return This builder for chaining.
         */
        public Builder clearWechatCdnLdWidth() {
            copyOnWrite();
            instance.clearWechatCdnLdWidth();
            return this;
        }

        /**
         * <pre>
         *文件高
         * </pre>
         *
         * <code>uint32 wechatCdnLdHeight = 29;</code>
         * @return The wechatCdnLdHeight.
         */
        @java.lang.Override
        public int getWechatCdnLdHeight() {
            return instance.getWechatCdnLdHeight();
        }
        /**
         * <pre>
         *文件高
         * </pre>
         *
         * <code>uint32 wechatCdnLdHeight = 29;</code>
         * @param value The wechatCdnLdHeight to set.
         * @return This builder for chaining.
         */
        public Builder setWechatCdnLdHeight(int value) {
            copyOnWrite();
            instance.setWechatCdnLdHeight(value);
            return this;
        }
        /**
         * <pre>
         *文件高
         * </pre>
         *
         * <code>uint32 wechatCdnLdHeight = 29;</code>
         * @return This builder for chaining.
         */
        public Builder clearWechatCdnLdHeight() {
            copyOnWrite();
            instance.clearWechatCdnLdHeight();
            return this;
        }

        /**
         * <pre>
         *文件MD5
         * </pre>
         *
         * <code>bytes wechatCdnLdMd5 = 30;</code>
         * @return The wechatCdnLdMd5.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getWechatCdnLdMd5() {
            return instance.getWechatCdnLdMd5();
        }
        /**
         * <pre>
         *文件MD5
         * </pre>
         *
         * <code>bytes wechatCdnLdMd5 = 30;</code>
         * @param value The wechatCdnLdMd5 to set.
         * @return This builder for chaining.
         */
        public Builder setWechatCdnLdMd5(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setWechatCdnLdMd5(value);
            return this;
        }
        /**
         * <pre>
         *文件MD5
         * </pre>
         *
         * <code>bytes wechatCdnLdMd5 = 30;</code>
         * @return This builder for chaining.
         */
        public Builder clearWechatCdnLdMd5() {
            copyOnWrite();
            instance.clearWechatCdnLdMd5();
            return this;
        }

        /**
         * <pre>
         *文件的aesKey
         * </pre>
         *
         * <code>bytes wechatCdnLdAeskey = 31;</code>
         * @return The wechatCdnLdAeskey.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getWechatCdnLdAeskey() {
            return instance.getWechatCdnLdAeskey();
        }
        /**
         * <pre>
         *文件的aesKey
         * </pre>
         *
         * <code>bytes wechatCdnLdAeskey = 31;</code>
         * @param value The wechatCdnLdAeskey to set.
         * @return This builder for chaining.
         */
        public Builder setWechatCdnLdAeskey(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setWechatCdnLdAeskey(value);
            return this;
        }
        /**
         * <pre>
         *文件的aesKey
         * </pre>
         *
         * <code>bytes wechatCdnLdAeskey = 31;</code>
         * @return This builder for chaining.
         */
        public Builder clearWechatCdnLdAeskey() {
            copyOnWrite();
            instance.clearWechatCdnLdAeskey();
            return this;
        }

        /**
         * <pre>
         *微信中图对象,
         *META_INFO接口返回的微信文件消息对象独有字段
         * </pre>
         *
         * <code>WechatMidImage wechatMidImage = 32;</code>
         */
        @java.lang.Override
        public boolean hasWechatMidImage() {
            return instance.hasWechatMidImage();
        }
        /**
         * <pre>
         *微信中图对象,
         *META_INFO接口返回的微信文件消息对象独有字段
         * </pre>
         *
         * <code>WechatMidImage wechatMidImage = 32;</code>
         */
        @java.lang.Override
        public WechatMidImage getWechatMidImage() {
            return instance.getWechatMidImage();
        }
        /**
         * <pre>
         *微信中图对象,
         *META_INFO接口返回的微信文件消息对象独有字段
         * </pre>
         *
         * <code>WechatMidImage wechatMidImage = 32;</code>
         */
        public Builder setWechatMidImage(WechatMidImage value) {
            copyOnWrite();
            instance.setWechatMidImage(value);
            return this;
        }
        /**
         * <pre>
         *微信中图对象,
         *META_INFO接口返回的微信文件消息对象独有字段
         * </pre>
         *
         * <code>WechatMidImage wechatMidImage = 32;</code>
         */
        public Builder setWechatMidImage(
                WechatMidImage.Builder builderForValue) {
            copyOnWrite();
            instance.setWechatMidImage(builderForValue.build());
            return this;
        }
        /**
         * <pre>
         *微信中图对象,
         *META_INFO接口返回的微信文件消息对象独有字段
         * </pre>
         *
         * <code>WechatMidImage wechatMidImage = 32;</code>
         */
        public Builder mergeWechatMidImage(WechatMidImage value) {
            copyOnWrite();
            instance.mergeWechatMidImage(value);
            return this;
        }
        /**
         * <pre>
         *微信中图对象,
         *META_INFO接口返回的微信文件消息对象独有字段
         * </pre>
         *
         * <code>WechatMidImage wechatMidImage = 32;</code>
         */
        public Builder clearWechatMidImage() {  copyOnWrite();
            instance.clearWechatMidImage();
            return this;
        }

        /**
         * <pre>
         *真实文件封面地址
         * </pre>
         *
         * <code>bytes qyFileLinkCoverUrl = 33;</code>
         * @return The qyFileLinkCoverUrl.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getQyFileLinkCoverUrl() {
            return instance.getQyFileLinkCoverUrl();
        }
        /**
         * <pre>
         *真实文件封面地址
         * </pre>
         *
         * <code>bytes qyFileLinkCoverUrl = 33;</code>
         * @param value The qyFileLinkCoverUrl to set.
         * @return This builder for chaining.
         */
        public Builder setQyFileLinkCoverUrl(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setQyFileLinkCoverUrl(value);
            return this;
        }
        /**
         * <pre>
         *真实文件封面地址
         * </pre>
         *
         * <code>bytes qyFileLinkCoverUrl = 33;</code>
         * @return This builder for chaining.
         */
        public Builder clearQyFileLinkCoverUrl() {
            copyOnWrite();
            instance.clearQyFileLinkCoverUrl();
            return this;
        }

        /**
         * <pre>
         *真实文件的转发信息
         * </pre>
         *
         * <code>bytes qyFileForwardInfo = 34;</code>
         * @return The qyFileForwardInfo.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getQyFileForwardInfo() {
            return instance.getQyFileForwardInfo();
        }
        /**
         * <pre>
         *真实文件的转发信息
         * </pre>
         *
         * <code>bytes qyFileForwardInfo = 34;</code>
         * @param value The qyFileForwardInfo to set.
         * @return This builder for chaining.
         */
        public Builder setQyFileForwardInfo(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setQyFileForwardInfo(value);
            return this;
        }
        /**
         * <pre>
         *真实文件的转发信息
         * </pre>
         *
         * <code>bytes qyFileForwardInfo = 34;</code>
         * @return This builder for chaining.
         */
        public Builder clearQyFileForwardInfo() {
            copyOnWrite();
            instance.clearQyFileForwardInfo();
            return this;
        }

        /**
         * <pre>
         *则专有属性, 解密是否成功: 0: 成功, 其他: 失败
         * </pre>
         *
         * <code>int32 decryptRet = 201;</code>
         * @return The decryptRet.
         */
        @java.lang.Override
        public int getDecryptRet() {
            return instance.getDecryptRet();
        }
        /**
         * <pre>
         *则专有属性, 解密是否成功: 0: 成功, 其他: 失败
         * </pre>
         *
         * <code>int32 decryptRet = 201;</code>
         * @param value The decryptRet to set.
         * @return This builder for chaining.
         */
        public Builder setDecryptRet(int value) {
            copyOnWrite();
            instance.setDecryptRet(value);
            return this;
        }
        /**
         * <pre>
         *则专有属性, 解密是否成功: 0: 成功, 其他: 失败
         * </pre>
         *
         * <code>int32 decryptRet = 201;</code>
         * @return This builder for chaining.
         */
        public Builder clearDecryptRet() {
            copyOnWrite();
            instance.clearDecryptRet();
            return this;
        }

        /**
         * <pre>
         *APP平台: 文件缩略路径
         * </pre>
         *
         * <code>bytes thumbnailPath = 202;</code>
         * @return The thumbnailPath.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getThumbnailPath() {
            return instance.getThumbnailPath();
        }
        /**
         * <pre>
         *APP平台: 文件缩略路径
         * </pre>
         *
         * <code>bytes thumbnailPath = 202;</code>
         * @param value The thumbnailPath to set.
         * @return This builder for chaining.
         */
        public Builder setThumbnailPath(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setThumbnailPath(value);
            return this;
        }
        /**
         * <pre>
         *APP平台: 文件缩略路径
         * </pre>
         *
         * <code>bytes thumbnailPath = 202;</code>
         * @return This builder for chaining.
         */
        public Builder clearThumbnailPath() {
            copyOnWrite();
            instance.clearThumbnailPath();
            return this;
        }

        /**
         * <pre>
         *APP平台: 文件缩略路径
         * </pre>
         *
         * <code>bytes midThumbnailPath = 203;</code>
         * @return The midThumbnailPath.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString getMidThumbnailPath() {
            return instance.getMidThumbnailPath();
        }
        /**
         * <pre>
         *APP平台: 文件缩略路径
         * </pre>
         *
         * <code>bytes midThumbnailPath = 203;</code>
         * @param value The midThumbnailPath to set.
         * @return This builder for chaining.
         */
        public Builder setMidThumbnailPath(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setMidThumbnailPath(value);
            return this;
        }
        /**
         * <pre>
         *APP平台: 文件缩略路径
         * </pre>
         *
         * <code>bytes midThumbnailPath = 203;</code>
         * @return This builder for chaining.
         */
        public Builder clearMidThumbnailPath() {
            copyOnWrite();
            instance.clearMidThumbnailPath();
            return this;
        }
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
            MethodToInvoke method,
            java.lang.Object arg0, java.lang.Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new FileMessage();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                java.lang.Object[] objects = new java.lang.Object[] {
                        "fileId_",
                        "fileName_",
                        "url_",
                        "size_",
                        "width_",
                        "height_",
                        "voiceTime_",
                        "aesKey_",
                        "isHd_",
                        "md5_",
                        "senderDeviceid_",
                        "receiverDeviceid_",
                        "extra_",
                        "iscomplex_",
                        "flag_",
                        "encryptKey_",
                        "randomKey_",
                        "sessionId_",
                        "encryptSize_",
                        "thumbnailFileId_",
                        "midThumbnailFileId_",
                        "midImgSize_",
                        "thumbImgSize_",
                        "wechatAuthKey_",
                        "wechatCdnLdUrl_",
                        "wechatCdnLdSize_",
                        "wechatCdnLdWidth_",
                        "wechatCdnLdHeight_",
                        "wechatCdnLdMd5_",
                        "wechatCdnLdAeskey_",
                        "wechatMidImage_",
                        "qyFileLinkCoverUrl_",
                        "qyFileForwardInfo_",
                        "decryptRet_",
                        "thumbnailPath_",
                        "midThumbnailPath_",
                };
                java.lang.String info =
                        "\u0000$\u0000\u0000\u0001\u00cb$\u0000\u0000\u0000\u0001\n\u0002\n\u0003\n" +
                                "\u0004\u0003\u0005\u000b\u0006\u000b\u0007\u000b\b\n\t\u0007\n\n\u000b\n\f\n" +
                                "\r\n\u000e\u0007\u000f\u000b\u0010\n\u0011\n\u0012\n\u0013\u0003\u0014\n\u0015\n" +
                                "\u0016\u0003\u0017\u0003\u0019\n\u001a\n\u001b\u000b\u001c\u000b\u001d\u000b\u001e\n" +
                                "\u001f\n \t!\n\"\n\u00c9\u0004\u00ca\n\u00cb\n";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<FileMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (FileMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<FileMessage>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }


    private static final FileMessage DEFAULT_INSTANCE;
    static {
        FileMessage defaultInstance = new FileMessage();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                FileMessage.class, defaultInstance);
    }

    public static FileMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<FileMessage> PARSER;

    public static com.google.protobuf.Parser<FileMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
