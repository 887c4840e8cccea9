/*
 * Sends customer-service messages from an official account to a fan through the WeChat
 * custom-message API and records each one. Plain messages are sent synchronously. The fan must be
 * subscribed and not blacklisted, and the operator must hold an open servant session; the message
 * is then sent with the account's access token and recorded. Material messages are first recorded
 * as pending with empty content. An upload task then converts the material, and a send task on the
 * same pool waits for that upload before sending and marking the record as succeeded or failed.
 * The caller gets the record id before that async work finishes.
 */
package cn.mirevo.scrm.weixin.message.service.impl;

import cn.mirevo.scrm.weixin.enums.MaterialType;
import cn.mirevo.scrm.weixin.enums.MsgSendType;
import cn.mirevo.scrm.weixin.enums.MsgSyncStatus;
import cn.mirevo.scrm.weixin.enums.Subscribe;
import cn.mirevo.scrm.weixin.material.enums.PlatformType;
import cn.mirevo.scrm.weixin.material.service.CommonMaterialService;
import cn.mirevo.scrm.weixin.message.dto.ConvrMsg;
import cn.mirevo.scrm.weixin.message.dto.MsgData;
import cn.mirevo.scrm.weixin.message.dto.req.SendCustomMsgReqDto;
import cn.mirevo.scrm.weixin.message.service.EsMessageService;
import cn.mirevo.scrm.weixin.message.service.MessageService;
import cn.mirevo.scrm.weixin.message.service.SendMessageService;
import cn.mirevo.scrm.weixin.message.service.ServantSessionService;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountFansService;
import cn.mirevo.scrm.weixin.officialAccount.service.OperatorService;
import cn.mirevo.scrm.weixin.sdk.api.custom.WxCustomMsgAPI;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.BaseRespMsg;
import cn.mirevo.scrm.weixin.sdk.enums.WxMsgType;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;
import cn.mirevo.scrm.weixin.token.OfficialTokenService;
import cn.mirevo.scrm.weixin.utils.DownloadUtils;

import com.google.common.base.Preconditions;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMessage;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountServantSession;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMessageMapper;
import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFans;
import com.kuaike.scrm.dal.official.material.entity.OfficialMaterial;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SendMessageServiceImpl implements SendMessageService {
    private final static Logger log = LoggerFactory.getLogger(SendMessageServiceImpl.class);

    @Autowired
    private OfficialTokenService officialTokenService;
    @Autowired
    private WxCustomMsgAPI wxCustomeMsgApi;
    @Autowired
    private MessageService messageService;
    @Autowired
    private EsMessageService esMessageService;
    @Autowired
    private ServantSessionService servantSessionService;
    @Autowired
    private OperatorService operatorService;
    @Autowired
    private OfficialAccountFansService officialAccountFansService;
    @Autowired
    private CommonMaterialService commonMaterialService;
    @Resource
    private OfficialAccountMessageMapper messageMapper;

    private static final ExecutorService executorService = Executors.newFixedThreadPool(2);

    /**
     * Static pool of 20 threads shared by every instance; both the upload task and the send task
     * of each material message run here, and a send task occupies a thread for up to 30 seconds
     * while it waits on its upload.
     */
    private static final ExecutorService asyncExecutor = Executors.newFixedThreadPool(20);

    @Override
    public ConvrMsg send(SendCustomMsgReqDto params) {
        log.info("send custom msg with params={}", params);
        Preconditions.checkArgument(params != null, "消息体为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getOpenId()), "粉丝openId为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getAppId()), "公众号appId为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getMsgType()), "消息类型为空");
        BaseRespMsg respMsg = params.toBaseRespMsg();
        Preconditions.checkArgument(respMsg != null, "消息类型不合法");

        OfficialAccountMessage message = send(respMsg, Long.valueOf(params.getUserId()));
        if (message == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "微信接口发送消息失败");
        }

        return messageService.newConvrMsg(message);
    }

    @Override
    public OfficialAccountMessage send(BaseRespMsg msg, Long operatorId) {
        log.info("send custom msg={}, operatorId={}", msg, operatorId);
		Preconditions.checkArgument(msg != null, "消息体为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(msg.getToUserName()), "toUserName is null!");
        Preconditions.checkArgument(StringUtils.isNoneBlank(msg.getFromUserName()), "fromUserName is null!");
        Preconditions.checkArgument(StringUtils.isNoneBlank(msg.getMsgType()), "msgType is null!");
        Preconditions.checkArgument(operatorId != null, "操作者ID为空");

        String appId = msg.getFromUserName();
        String openId = msg.getToUserName();
        Long servantSessionId = getValidateSessionId(appId, openId, operatorId);
        send(msg);
        return messageService.record(msg, MsgSendType.SEND, servantSessionId, operatorId);
	}

	/**
	 * Rejects a fan who is not found, whose subscribe flag equals the NO value, or whose blacklist
	 * flag is 1, each with a BusinessException. It then takes the id of the first session from
	 * queryValidateSession. An empty list ends in an IllegalArgumentException from Preconditions
	 * rather than a BusinessException.
	 */
	private Long getValidateSessionId(String appId, String openId, Long operatorId) {
		OfficialAccountFans fans = officialAccountFansService.queryByFansId(appId, openId);
		if (fans == null || fans.getSubscribe() == Subscribe.NO.getValue()) {
			throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "粉丝未关注，发送失败");
		} else if (fans.getIsInBlacklist() == 1) {
			throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "粉丝被拉黑，发送失败");
		}
		Long servantSessionId = null;
		List<OfficialAccountServantSession> sessionList = servantSessionService.queryValidateSession(appId, openId, operatorId);
		if (CollectionUtils.isNotEmpty(sessionList)) {
		    servantSessionId = sessionList.get(0).getId();
        }
		Preconditions.checkArgument(servantSessionId != null, "客服会话已过期");
		return servantSessionId;
	}

	@Override
    public void send(BaseRespMsg msg) {
        log.info("send custom msg={}", msg);
		Preconditions.checkArgument(msg != null, "消息体为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(msg.getToUserName()), "toUserName is null!");
        Preconditions.checkArgument(StringUtils.isNoneBlank(msg.getFromUserName()), "fromUserName is null!");
        Preconditions.checkArgument(StringUtils.isNoneBlank(msg.getMsgType()), "msgType is null!");

        String appId = msg.getFromUserName();
        try {
            String accessToken = officialTokenService.getOfficialAccessToken(appId);
            wxCustomeMsgApi.sendCustomMsg(accessToken, msg, null);
        } catch (WeixinException e) {
            e.printStackTrace();
            log.error("Failed to send msg={}", msg, e);
            throw e;
        }
    }

    @Override
    public Long sendMaterial(SendCustomMsgReqDto params) {
        log.info("send material msg with params={}", params);
        Preconditions.checkArgument(params != null, "消息体为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getOpenId()), "粉丝openId为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getAppId()), "公众号appId为空");

        // 客服消息不支持多图文素材
        Long materialId = params.getMaterialId();
        OfficialMaterial mat = commonMaterialService.getMaterial(materialId);
        if (mat == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "素材不存在");
        }
        // platformType is a bit set; the material passes only if it shares at least one bit with
        // the official-account type, so a value with that bit cleared yields 0 and is rejected.
        if ((mat.getPlatformType() & PlatformType.OFFICAL_ACCOUNT.getType()) == 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "该素材不适用于公众号");
        }
        if (MaterialType.NEWS.getValue().equalsIgnoreCase(mat.getmType()) && mat.getNum() > 1) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "客服消息只支持单图文，不支持多图文");
        }

        String mType = mat.getmType();
        WxMsgType msgType = commonMaterialService.toWxMsgType(mType);
        Preconditions.checkArgument(msgType != null, "公众号不支持此种素材类型:%s", mType);
        // Writing the resolved WeChat type back into params makes the later toBaseRespMsg call in
        // AsyncSendTask build a message of this type.
        params.setMsgType(msgType.getValue());
        String appId = params.getAppId();
        String openId = params.getOpenId();
        Long operatorId = params.getUserId();
        Long servantSessionId = getValidateSessionId(appId, openId, operatorId);

        OfficialAccountMessage message = new OfficialAccountMessage();
        message.setOpenId(openId);
        message.setAppId(appId);
        message.setMsgId(-1L);
        message.setMsgType(msgType.getValue());
        message.setSendType(MsgSendType.SEND.getValue());
        message.setSyncStatus(MsgSyncStatus.PENDING.getValue());
        message.setUserId(operatorId);
        message.setServantSessionId(servantSessionId);
        message.setCreateTime(new Date());

        // 消息内容字段先为空，如果发送成功之后再填充
        message.setContent("");

        messageService.record(message);

        AsyncUploadTask uploadTask = new AsyncUploadTask(mat, params.getAppId());
        // The upload future is handed to the send task instead of being awaited here, so this
        // method returns without blocking on WeChat.
        Future<MsgData> future = asyncExecutor.submit(uploadTask);

        AsyncSendTask sendTask = new AsyncSendTask(future, params, message);
        asyncExecutor.submit(sendTask);

        return message.getId();
    }

    /**
     * Converts the material into message data for the given account. Any exception is logged and
     * turned into a null result, which AsyncSendTask reports as an upload failure.
     */
    private class AsyncUploadTask implements Callable<MsgData> {
        private OfficialMaterial mat;
        private String appId;

        private AsyncUploadTask(OfficialMaterial mat, String appId) {
            this.mat = mat;
            this.appId = appId;
        }

        @Override
        public MsgData call() throws Exception {
            try {
                // 上传素材到公众号
                MsgData msgData = commonMaterialService.convertMaterialMsg(mat, appId);

                // Non-voice media is returned as converted. Voice media is downloaded from its
                // media URL, and transcode details are added only when a file comes back;
                // otherwise the data is returned without them.
                if (!msgData.getMediaType().equals(MaterialType.VOICE.getValue())) {
                    return msgData;
                }

                // 语音素材需要额外生成转码信息
                String mediaUrl = msgData.getMediaUrl();
                // 下载音频到本地文件中
                File file = DownloadUtils.loadFile(mediaUrl, null);
                if (file != null) {
                    // 记录语音转码信息到msgData中
                    messageService.setVoiceTranscodeInfo(appId, file, msgData);
                }

                return msgData;
            } catch (Exception e) {
                e.printStackTrace();
                log.error("同步素材到公众号失败, material={}, appId={}", mat, appId, e);
                return null;
            }
        }
    }

    /**
     * Works in two phases: it first waits for the upload result, then builds and sends the
     * message. Each phase routes its errors to onFailed and returns, so a record leaves the
     * pending state in either phase unless onFailed or onSuccess itself throws.
     */
    private class AsyncSendTask implements Runnable {
        private Future<MsgData> future;
        private SendCustomMsgReqDto params;
        private OfficialAccountMessage message;

        public AsyncSendTask(Future<MsgData> future, SendCustomMsgReqDto params, OfficialAccountMessage message) {
            this.future = future;
            this.params = params;
            this.message = message;
        }

        @Override
        public void run() {
            MsgData msgData;
            try {
                // Waits at most 30 seconds for the upload. A timeout is reported as an
                // upload-timeout business error rather than the raw TimeoutException.
                msgData = future.get(30, TimeUnit.SECONDS);
                if (msgData == null) {
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "上传素材到公众号素材库失败");
                }
                // A second multi-article check runs on the uploaded articles themselves, because
                // the earlier check only looked at the material's num field.
                if ("mpnews".equalsIgnoreCase(message.getMsgType())
                            && msgData.getArticles() != null && msgData.getArticles().size() > 1 ) {
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "客服消息只支持单图文，不支持多图文。");
                }
            } catch (TimeoutException e) {
                e.printStackTrace();
                onFailed(message, new BusinessException(CommonErrorCode.BUSINESS_ERROR, "上传素材超时"));
                return;
            } catch (Exception e) {
                e.printStackTrace();
                onFailed(message, e);
                return;
            }

            try {
                // The uploaded data is set on params before toBaseRespMsg, so the built message
                // carries the media or articles. The call then goes through the outer
                // send(BaseRespMsg), which does not check the session again.
                params.setMsgData(msgData);
                BaseRespMsg msg = params.toBaseRespMsg();

                send(msg);
                onSuccess(message, msgData);
            } catch (Exception e) {
                e.printStackTrace();
                onFailed(message, e);
            }
        }
    }

    /**
     * Stores the uploaded data as JSON content, resets createTime to the moment of success, marks
     * the record SUCCESS, then updates the database row and mirrors the record to the search
     * index.
     */
    private void onSuccess(OfficialAccountMessage msg, MsgData msgData) {
        log.info("异步发送消息成功, msg={}, msgData={}", msg, msgData);
        msg.setContent(JacksonUtil.obj2Str(msgData));
        msg.setCreateTime(new Date());
        msg.setSyncStatus(MsgSyncStatus.SUCCESS.getValue());
        messageMapper.updateByPrimaryKeySelective(msg);

        esMessageService.save(msg);
    }

    /**
     * Changes only the sync status. Because the update is selective, the empty content written at
     * creation stays as it was. The failed record is still saved to the search index, so failures
     * are visible there too.
     */
    private void onFailed(OfficialAccountMessage msg, Throwable e) {
        log.error("异步发送消息失败.", e);
        msg.setSyncStatus(MsgSyncStatus.FAILED.getValue());
        messageMapper.updateByPrimaryKeySelective(msg);

        esMessageService.save(msg);
    }
}
