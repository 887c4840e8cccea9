/*
 * Downloads media that fans send to an official account, stores images and videos in Aliyun OSS,
 * hands voice files to transcoding, and records the result on the message. asyncUpload queues an
 * AsyncMediaTask on a shared pool. The task picks its steps by message type, calling download or
 * getMediaUrl, and writes the returned URLs into MsgData. It then serialises MsgData back into the
 * message content, sets the sync status and saves the message to the database mapper and to the ES
 * service. Each downloaded local file is temporary and is deleted once it has been uploaded or
 * transcoded.
 */
package cn.mirevo.scrm.weixin.material.service.impl;

import cn.mirevo.scrm.weixin.enums.MsgSyncStatus;
import cn.mirevo.scrm.weixin.material.service.FansMediaUploadService;
import cn.mirevo.scrm.weixin.message.dto.MsgData;
import cn.mirevo.scrm.weixin.message.service.EsMessageService;
import cn.mirevo.scrm.weixin.message.service.MessageService;
import cn.mirevo.scrm.weixin.sdk.api.WxMediaAPI;
import cn.mirevo.scrm.weixin.sdk.api.material.MaterialApi;
import cn.mirevo.scrm.weixin.sdk.entity.material.dto.VideoMaterialDto;
import cn.mirevo.scrm.weixin.sdk.entity.material.resp.GetMaterialResp;
import cn.mirevo.scrm.weixin.sdk.entity.media.Attachment;
import cn.mirevo.scrm.weixin.sdk.enums.WxMsgType;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;
import cn.mirevo.scrm.weixin.token.OfficialTokenService;

import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.common.component.AliyunOss;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMessage;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMessageMapper;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FansMediaUploadServiceImpl implements FansMediaUploadService {

    private static final Logger log = LoggerFactory.getLogger(FansMediaUploadServiceImpl.class);

    @Autowired
    private AliyunOss aliyunOss;

    @Autowired
    private MessageService messageService;

    @Autowired
    private EsMessageService esMessageService;

    @Autowired
    private OfficialAccountMessageMapper officialAccountMessageMapper;

    @Autowired
    private MaterialApi materialApi;

    @Autowired
    private WxMediaAPI mediaApi;

    @Autowired
    private OfficialTokenService tokenService;

    /**
     * Static, so every instance shares one pool: at most 20 tasks run at once and further tasks
     * wait in the pool's queue.
     */
    private static final ExecutorService asyncExecutor = Executors.newFixedThreadPool(20);

    @Override
    public boolean needSync(String msgType) {
        // An unrecognised type string maps to null and is reported as not needing sync.
        WxMsgType type = WxMsgType.get(msgType);
        if (type == null) {
            return false;
        }
        // These are the four types that AsyncMediaTask handles; Voice is transcoded rather than
        // uploaded to OSS.
        return type == WxMsgType.Image || type == WxMsgType.Voice || type == WxMsgType.Video || type == WxMsgType.ShortVideo;
    }

    @Override public void asyncUpload(OfficialAccountMessage message, MsgData msgData) {
        // The Future is discarded, so the caller never learns the outcome; results appear only in
        // the updated message record.
        asyncExecutor.submit(new AsyncMediaTask(message, msgData));
    }

    /**
     * Returns the OSS URL, or null when the download yields no file; the local file is deleted in
     * finally whether the upload returns or throws.
     */
    public String getMediaUrl(String appId, String mediaId) {
        File file = download(appId, mediaId);
        if (file != null) {
            try {
                return aliyunOss.uploadFile(appId, file, file.getName());
            } finally {
                FileUtils.deleteQuietly(file);
            }
        }
        return null;
    }

    @Override
    public File download(String appId, String mediaId) {
        if (StringUtils.isAnyBlank(appId, mediaId)) {
            return null;
        }
        File file = null;
        Attachment attachment = null;
        try {
            // For example, a 64-character mediaId goes to the temporary media API and a
            // 40-character one goes to the permanent material API.
            if (mediaId.length() >= 64) { // 长度不小于64的mediaId按临时素材下载
                log.info("下载粉丝临时素材, appId={}, mediaId={}", appId, mediaId);
                String accessToken = tokenService.getOfficialAccessToken(appId);
                attachment = mediaApi.get(accessToken, mediaId);
            } else {
                log.info("下载粉丝永久素材, appId={}, mediaId={}", appId, mediaId);
                String accessToken = tokenService.getOfficialAccessToken(appId);
                GetMaterialResp resp = materialApi.getMaterial(accessToken, mediaId);
                // Type 3 carries the attachment directly and type 2 carries it inside the video
                // DTO; any other type is logged and leaves attachment null.
                if (resp.getType() == 3) {
                    attachment = resp.getAttachment();
                } else if (resp.getType() == 2) {
                    VideoMaterialDto video = resp.getVideo();
                    attachment = video.getAttachment();
                } else {
                    log.warn("接收到来自粉丝的图文素材，不是一个合法的消息。appId={}, mediaId={}", appId, mediaId);
                }
            }
        } catch (WeixinException | GeneralSecurityException | IOException e) {
            log.error("下载失败", e);
        }
        if (attachment != null) {
            String fileName = attachment.getFileName();
            // Strips a single trailing quote from the name, e.g. photo.jpg" becomes photo.jpg.
            if (fileName.endsWith("\"")) {
                fileName = fileName.substring(0, fileName.length() - 1);
            }
            // The file is written under the classpath root and named only by the attachment's file
            // name, so two downloads with the same name share a path.
            String path = getClass().getResource("/").getPath() + File.separator + fileName;
            try {
                file = new File(path);
                FileUtils.copyInputStreamToFile(attachment.getInputStream(), file);
            } catch (IOException e) {
                log.error("文件写入失败, appId={}, mediaId={}", appId, mediaId, e);
                // Reset to null so that callers treat a failed write the same as a failed
                // download.
                file = null;
            }
        }
        return file;
    }



    /**
     * Declared as an inner class so that run can call the outer download and getMediaUrl methods
     * and use the injected services.
     */
    private class AsyncMediaTask implements Runnable {

        private final OfficialAccountMessage message;

        private final MsgData msgData;

        public AsyncMediaTask(OfficialAccountMessage message, MsgData msgData) {
            this.message = message;
            this.msgData = msgData;
        }

        @Override public void run() {
            // Set to true as soon as any step produces data; a Video whose main media fails but
            // whose thumbnail uploads still counts as modified.
            boolean modified = false;
            String appId = message.getAppId();
            WxMsgType msgType = WxMsgType.get(message.getMsgType());
            // 图片、视频消息：上传媒体文件
            if (msgType == WxMsgType.Image || msgType == WxMsgType.Video || msgType == WxMsgType.ShortVideo) {
                String mediaUrl = getMediaUrl(appId, msgData.getMediaId());
                if (mediaUrl != null) {
                    msgData.setMediaUrl(mediaUrl);
                    modified = true;
                }
            }
            // 语音消息
            if (msgType == WxMsgType.Voice) {
                File file = download(appId, msgData.getMediaId());
                if (file != null) {
                    try {
                        messageService.setVoiceTranscodeInfo(appId, file, msgData);
                    } finally {
                        FileUtils.deleteQuietly(file);
                    }
                    // Set only after transcoding returns normally; if setVoiceTranscodeInfo
                    // throws, the file is still deleted, but the exception leaves run before the
                    // status update.
                    modified = true;
                }
            }
            // 视频消息：上传缩略图
            if (msgType == WxMsgType.Video || msgType == WxMsgType.ShortVideo) {
                String thumbMediaUrl = getMediaUrl(appId, msgData.getThumbMediaId());
                if (thumbMediaUrl != null) {
                    msgData.setThumbMediaUrl(thumbMediaUrl);
                    modified = true;
                }
            }
            // For example, an Image whose upload returns null leaves modified false, so the
            // content is left as it was and the status becomes FAILED.
            if (modified) {
                message.setContent(JacksonUtil.obj2Str(msgData));
                message.setSyncStatus(MsgSyncStatus.SUCCESS.getValue());
            } else {
                message.setSyncStatus(MsgSyncStatus.FAILED.getValue());
            }
            // The database update runs before the ES save, so if it throws, the ES save is
            // skipped; both failures are only logged.
            try {
                officialAccountMessageMapper.updateByPrimaryKeySelective(message);
                esMessageService.save(message);
            } catch (Exception e) {
                log.error("消息数据更新失败", e);
            }
        }
    }

}
