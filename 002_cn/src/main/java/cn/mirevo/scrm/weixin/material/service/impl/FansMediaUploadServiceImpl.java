/*
 * Fetches media that followers sent to an official account, stores it in Aliyun OSS, and writes
 * the results back into the saved message. asyncUpload hands the message and its parsed MsgData to
 * a task on a shared pool. The task downloads each media id through download, then does one of two
 * things. For images, videos and thumbnails, getMediaUrl uploads the file to OSS. For voice, the
 * file goes to messageService for transcode info. The message is then saved to the database and
 * the search index. needSync tells callers which message types take this path, and each downloaded
 * file is deleted after use.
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
import com.kuaike.scrm.common.utils.AliyunOssUtils;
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

/**
 * 同步用户发过来的素材
 */
@Service
public class FansMediaUploadServiceImpl implements FansMediaUploadService {
    private static final Logger log = LoggerFactory.getLogger(FansMediaUploadServiceImpl.class);

    @Autowired
    private MessageService                   messageService;
    @Autowired
    private EsMessageService                 esMessageService;
    @Autowired
    private OfficialAccountMessageMapper     officialAccountMessageMapper;
    @Autowired
    private MaterialApi                      materialApi;
    @Autowired
    private WxMediaAPI                       mediaApi;
    @Autowired
    private OfficialTokenService             tokenService;

    /**
     * One pool of 20 threads is static, so every instance shares it. Tasks submitted while all
     * threads are busy wait in the pool's queue.
     */
    private static final ExecutorService     asyncExecutor = Executors.newFixedThreadPool(20);


    @Override
    public boolean needSync(String msgType) {

        // An unknown type string gives null here, which becomes false. Only Image, Voice, Video
        // and ShortVideo return true.
        WxMsgType type = WxMsgType.get(msgType);
        if(type == null) {
            return false;
        }

        if(type == WxMsgType.Image || type == WxMsgType.Voice || type == WxMsgType.Video || type == WxMsgType.ShortVideo) {
            return true;
        }

        return false;
    }

    @Override
    public void asyncUpload(OfficialAccountMessage message, MsgData msgData) {
        // Returns at once. The task later changes both message and msgData on a pool thread.
        asyncExecutor.submit(new AsyncMediaTask(message, msgData));
        return;
    }

    private class AsyncMediaTask implements Runnable {
        private OfficialAccountMessage message;
        private MsgData                msgData;

        public AsyncMediaTask(OfficialAccountMessage message, MsgData msgData) {
            this.message = message;
            this.msgData = msgData;
        }

        @Override
        public void run() {
            // One successful step is enough to mark the message SUCCESS. For example, a Video
            // whose main file uploads but whose thumbnail download returns null still ends as
            // SUCCESS with only mediaUrl set.
            boolean modified = false;
            String appId = message.getAppId();
            WxMsgType msgType = WxMsgType.get(message.getMsgType());

            if(msgType == WxMsgType.Image || msgType == WxMsgType.Video || msgType == WxMsgType.ShortVideo) {
                String mediaUrl = getMediaUrl(appId, msgData.getMediaId());
                if(mediaUrl != null) {
                    msgData.setMediaUrl(mediaUrl);
                    modified = true;
                }
            }

            // Voice is not uploaded to OSS. Only transcode info is added to msgData. The file is
            // deleted in finally even if that call throws, and modified is set only when the call
            // returns normally.
            if(msgType == WxMsgType.Voice) {
                File file = download(appId, msgData.getMediaId());
                if(file != null) {
                    try {
                        messageService.setVoiceTranscodeInfo(appId, file, msgData);
                    } finally {
                        FileUtils.deleteQuietly(file);
                    }
                    modified = true;
                }
            }

            if(msgType == WxMsgType.Video || msgType == WxMsgType.ShortVideo) {
                String thumbMediaUrl = getMediaUrl(appId, msgData.getThumbMediaId());
                if(thumbMediaUrl != null) {
                    msgData.setThumbMediaUrl(thumbMediaUrl);
                    modified = true;
                }
            }

            // Content is rewritten only when a step changed msgData. Types this task does not
            // handle, such as Text, always end as FAILED.
            if(modified) {
                // msgData同步回message
                message.setContent(JacksonUtil.obj2Str(msgData));
                message.setSyncStatus(MsgSyncStatus.SUCCESS.getValue());
            } else {
                message.setSyncStatus(MsgSyncStatus.FAILED.getValue());
            }

            // Errors are logged and not rethrown, because the task runs on a pool thread where no
            // caller would receive them.
            try {
                officialAccountMessageMapper.updateByPrimaryKeySelective(message);
                esMessageService.save(message);
            } catch (Exception e){
                e.printStackTrace();
                log.error("消息数据更新失败", e);
            }

        }
    }

    /**
     * Returns the value from the OSS upload, or null when the download fails. The temporary file
     * is removed whether the upload returns or throws.
     */
    private String getMediaUrl(String appId, String mediaId) {
        File file = download(appId, mediaId);
        if(file != null) {
            try {
                return AliyunOssUtils.uploadFile(appId, file, file.getName());
            } finally {
                FileUtils.deleteQuietly(file);
            }
        }
        return null;
    }


    /**
     * 用公众号的access token下载粉丝发送的素材到本地文件，失败时返回null
     */
    @Override
    public File download(String appId, String mediaId) {

        // A blank appId or mediaId returns null without fetching a token or calling the API.
        if(StringUtils.isAnyBlank(appId, mediaId)) {
            return null;
        }

        File file = null;
        String accessToken = null;
        Attachment attachment = null;

        try {
            // 长度不小于64的mediaId按临时素材下载，否则按永久素材下载
            if (mediaId.length() >= 64) {
                log.info("下载粉丝临时素材, appId={}, mediaId={}", appId, mediaId);
                accessToken = tokenService.getOfficialAccessToken(appId);
                attachment = mediaApi.get(accessToken, mediaId);
            } else {
                log.info("下载粉丝永久素材, appId={}, mediaId={}", appId, mediaId);
                accessToken = tokenService.getOfficialAccessToken(appId);
                GetMaterialResp resp = materialApi.getMaterial(accessToken, mediaId);
                // When the type is 3, the attachment is read directly. When it is 2, it is read
                // through the video wrapper. For any other type, a warning is logged and
                // attachment stays null, so the method returns null.
                if(resp.getType() == 3) {
                    attachment = resp.getAttachment();
                } else if(resp.getType() == 2) {
                    VideoMaterialDto video = resp.getVideo();
                    attachment = video.getAttachment();
                } else {
                    log.warn("接收到来自粉丝的图文素材，不是一个合法的消息。appId={}, mediaId={}", appId, mediaId);
                }
            }
        } catch (WeixinException e) {
            // All three failures are only logged. Attachment then stays null and the method
            // returns null.
            e.printStackTrace();
            log.error("下载失败", e);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            log.error("下载失败", e);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("下载失败", e);
        }

        if(attachment != null) {
            String fileName = attachment.getFileName();
            // A single trailing double quote is removed. For example, a.jpg" becomes a.jpg, while
            // a leading quote is kept.
            if(fileName.endsWith("\"")) {
                fileName = fileName.substring(0, fileName.length() -1);
            }
            // Files are written under the classpath root directory of the running application.
            String basePath = this.getClass().getResource("/").getPath();
            String path = basePath + "/" + fileName;
            try {
                File baseDir = new File(basePath).getCanonicalFile();
                file = new File(path);
                // The canonical path must fall strictly inside the base directory. A name like
                // ../x resolves outside it, throws here, and is caught below, so the method
                // returns null.
                if (!file.getCanonicalPath().startsWith(baseDir.getPath() + File.separator)) {
                    throw new IOException("invalid attachment file name: " + fileName);
                }
                // copyInputStreamToFile creates any missing parent directories before writing.
                FileUtils.copyInputStreamToFile(attachment.getInputStream(), file);
            } catch (IOException e) {
                e.printStackTrace();
                // Null makes callers treat a write failure the same as a failed download.
                file = null;
            }
        }

        return file;
    }
}
