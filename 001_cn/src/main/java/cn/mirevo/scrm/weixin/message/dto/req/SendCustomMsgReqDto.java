/*
 * Turns a customer-service send request into a WeChat reply message object. toBaseRespMsg picks a
 * builder by msgType, the builder copies from msgData only the fields that kind of message uses,
 * and setBase then fills recipient, sender and creation time. Every builder returns an empty
 * message of its kind when msgData is null instead of failing. bizId, corpId, userId, materialId
 * and cancelSend travel with the request but are not read by this conversion.
 */
package cn.mirevo.scrm.weixin.message.dto.req;

import cn.mirevo.scrm.weixin.message.dto.MsgData;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.Article;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.BaseRespMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.ImageMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.MenuItem;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.MenuMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.MiniProgramMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.MpNewsMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.MpVideoMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.MusicMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.NewsMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.TextMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.VideoMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.VoiceMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.WxCardMsg;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 微信公众号客服消息
 */
@Data
public class SendCustomMsgReqDto implements Serializable {

    private static final long serialVersionUID = -8107127211552951305L;

    private Long bizId;

    private String corpId;

    /**
     * 消息发送用户
     */
    private String openId;

    private String appId;

    /**
     * Primitive, so it reads 0 rather than null when the request leaves it out; cancelSend
     * likewise defaults to false.
     */
    private long userId;

    private Long materialId;
    /**
     * 消息类型 msgMenu、wxcard、miniprogrampage、mpvideo
     */
    private String msgType;

    private MsgData msgData;

    private boolean cancelSend;

    /**
     * 按 msgType 构造对应的微信消息，类型为空或未知时返回 null
     */
    public BaseRespMsg toBaseRespMsg() {
        // A null or empty type returns at once, so no builder runs and setBase is skipped as well.
        if (msgType == null || msgType.isEmpty()) {
            return null;
        }

        // Stays null when msgType matches none of the branches below, for example "link", and that
        // null is what the caller receives.
        BaseRespMsg m = null;

        // equalsIgnoreCase lets "TEXT" or "MsgMenu" choose the same builder as the lowercase
        // names.
        if ("text".equalsIgnoreCase(msgType)) {
            m = toTextMsg();
        } else if ("image".equalsIgnoreCase(msgType)) {
            m = toImageMsg();
        } else if ("voice".equalsIgnoreCase(msgType)) {
            m = toVoiceMsg();
        } else if ("video".equalsIgnoreCase(msgType)) {
            m = toVideoMsg();
        } else if ("music".equalsIgnoreCase(msgType)) {
            m = toMusicMsg();
        } else if ("mpnews".equalsIgnoreCase(msgType)) {
            m = toMpNewsMsg();
        } else if ("news".equalsIgnoreCase(msgType)) {
            m = toNewsMsg();
        } else if ("msgmenu".equalsIgnoreCase(msgType)) {
            m = toMenuMsg();
        } else if ("wxcard".equalsIgnoreCase(msgType)) {
            m = toWxCardMsg();
        } else if ("miniprogrampage".equalsIgnoreCase(msgType)) {
            m = toMiniProgramMsg();
        } else if ("mpvideo".equalsIgnoreCase(msgType)) {
            m = toMpVideoMsg();
        }

        // Every builder returns a new object, so this guard only matters for an unknown type,
        // where there is nothing to stamp.
        if (m != null) {
            setBase(m);
        }

        return m;
    }

    public TextMsg toTextMsg() {
        TextMsg msg = new TextMsg();
        if (msgData != null) {
            msg.setContent(msgData.getContent());
        }
        return msg;
    }

    public ImageMsg toImageMsg() {
        ImageMsg msg = new ImageMsg();
        if (msgData != null) {
            msg.setMediaId(msgData.getMediaId());
        }
        return msg;
    }

    public VoiceMsg toVoiceMsg() {
        VoiceMsg msg = new VoiceMsg();
        if (msgData != null) {
            msg.setMediaId(msgData.getMediaId());
        }
        return msg;
    }

    /**
     * Video is the only media kind here that copies thumbnail, title and description besides the
     * media id.
     */
    public VideoMsg toVideoMsg() {
        VideoMsg msg = new VideoMsg();
        if (msgData != null) {
            msg.setMediaId(msgData.getMediaId());
            msg.setThumbMediaId(msgData.getThumbMediaId());
            msg.setTitle(msgData.getTitle());
            msg.setDescription(msgData.getDescription());
        }
        return msg;
    }

    /**
     * Unlike toVideoMsg, only the media id is copied; any title or description in msgData is
     * ignored.
     */
    public MpVideoMsg toMpVideoMsg() {
        MpVideoMsg msg = new MpVideoMsg();
        if (msgData != null) {
            msg.setMediaId(msgData.getMediaId());
        }
        return msg;
    }

    public MusicMsg toMusicMsg() {
        MusicMsg msg = new MusicMsg();
        if (msgData != null) {
            msg.setTitle(msgData.getTitle());
            msg.setDescription(msgData.getDescription());
            msg.setMusicUrl(msgData.getMusicUrl());
            msg.setHQMusicUrl(msgData.getHqMusicUrl());
            msg.setThumbMediaId(msgData.getThumbMediaId());
        }
        return msg;
    }

    public MpNewsMsg toMpNewsMsg() {
        MpNewsMsg msg = new MpNewsMsg();
        if (msgData != null) {
            msg.setMediaId(msgData.getMediaId());
        }
        return msg;
    }

    public NewsMsg toNewsMsg() {
        NewsMsg msg = new NewsMsg();
        if (msgData != null) {
            // A null or empty article list leaves the news message with no articles added.
            List<Article> list = msgData.getArticles();
            if (list != null && list.size() > 0) {
                list.forEach(i -> msg.add(i));
            }
        }
        return msg;
    }

    public MenuMsg toMenuMsg() {
        MenuMsg msg = new MenuMsg();
        if (msgData != null) {
            msg.setHeadContent(msgData.getHeadContent());
            // When the item list is null or empty the menu keeps only its head and tail content.
            List<MenuItem> list = msgData.getList();
            if (list != null && list.size() > 0) {
                list.forEach(i -> msg.addItem(i));
            }

            msg.setTailContent(msgData.getTailContent());
        }
        return msg;
    }

    public WxCardMsg toWxCardMsg() {
        WxCardMsg msg = new WxCardMsg();
        if (msgData != null) {
            msg.setCardId(msgData.getCardId());
            msg.setCardExt(msgData.getCardExt());
        }
        return msg;
    }

    public MiniProgramMsg toMiniProgramMsg() {
        MiniProgramMsg msg = new MiniProgramMsg();
        if (msgData != null) {
            msg.setTitle(msgData.getTitle());
            msg.setAppId(msgData.getAppId());
            msg.setPagePath(msgData.getPagePath());
            msg.setThumbMediaId(msgData.getThumbMediaId());
        }
        return msg;
    }

    /**
     * The single-kind builders do not call this, so code that uses one of them directly must call
     * setBase itself to get recipient, sender and time filled in.
     */
    public void setBase(BaseRespMsg msg) {
        // openId becomes the recipient and appId the sender, so a null openId leaves the message
        // without a recipient.
        msg.setToUserName(openId);
        msg.setFromUserName(appId);
        // Epoch milliseconds divided by 1000 with integer division give whole seconds, for example
        // 12345678 ms becomes 12345.
        msg.setCreateTime(System.currentTimeMillis() / 1000L);
    }
}
