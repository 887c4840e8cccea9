package cn.mirevo.scrm.weixin.material.service;

import cn.mirevo.scrm.weixin.message.dto.MsgData;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMessage;

import java.io.File;

/**
 * Handles media carried by fan messages. It checks a URL before syncing, uploads asynchronously
 * from a message and its parsed data, and can download a URL to a local file.
 */
public interface FansMediaUploadService {

    /**
     * 是否已上传，不需要再上传
     *
     * @param url
     * @return
     */
    boolean needSync(String url);

    /**
     * 异步上传媒体
     *
     * @param message
     * @param msgData
     */
    void asyncUpload(OfficialAccountMessage message, MsgData msgData);

    /**
     * 下载文件
     * @param url
     * @param path 文件名
     * @return
     */
    File download(String url, String path);
}
