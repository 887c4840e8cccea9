package cn.mirevo.scrm.vip.service;

/**
 * The conversion runs only when called; the interface adds no automatic trigger.
 */
public interface VipFileService {

    /**
     * 人工触发amr转mp3声音格式
     * @param md5Url amr地址
     * @param digitId 数字Id
     */
    String manualConvertAmr2Mp3(String md5Url, String digitId);
}
