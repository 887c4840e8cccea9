/*
 * Holds the fields of one chat message in a single flat object, whether the message came in as a
 * request or goes out as a response. Each constructor checks the runtime type of its argument and
 * copies only that type's fields, leaving the rest null. Because of the NON_NULL rule, those
 * unused fields are left out of the JSON output. The aliases let JSON input use snake_case or
 * lowercase names, while output keeps the camelCase field names.
 */
package cn.mirevo.scrm.weixin.message.dto;

import cn.mirevo.scrm.weixin.sdk.entity.message.req.BaseReqMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.req.ImageReqMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.req.LinkReqMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.req.LocationReqMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.req.ShortVideoReqMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.req.TextReqMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.req.VideoReqMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.req.VoiceReqMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.Article;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.BaseRespMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.ImageMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.MenuItem;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.MenuMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.MiniProgramMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.MpNewsMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.MusicMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.NewsMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.TextMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.VideoMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.VoiceMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.WxCardMsg;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The all-args constructor is needed because the builder calls it, since the class also declares
 * its own constructors. The no-args constructor lets Jackson create an empty instance and then
 * fill it through the setters generated by the Data annotation.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class MsgData implements Serializable {
    /**
     * The serial number is fixed, so adding or reordering fields does not by itself stop Java
     * deserialization of instances serialized earlier. Changing this number would make those
     * stored forms unreadable.
     */
    private static final long serialVersionUID = -7450922152691864685L;

    /**
     * 内容
     *
     * @see TextReqMsg
     */
    private String content;

    /**
     * 素材ID
     *
     * @see ImageReqMsg
     * @see VoiceReqMsg
     * @see VideoReqMsg
     * @see ShortVideoReqMsg
     */
    @JsonAlias(value = "media_id")
    private String mediaId;

    /**
     * 素材地址
     */
    private String mediaUrl;

    /**
     * 视频消息缩略图的媒体id
     *
     * @see VideoReqMsg
     * @see ShortVideoReqMsg
     */
    @JsonAlias(value = "thumb_media_id")
    private String thumbMediaId;

    /**
     * 缩略图URL
     */
    private String thumbMediaUrl;

    /**
     * 标题
     *
     * @see LinkReqMsg
     */
    private String title;

    /**
     * 描述
     *
     * @see LinkReqMsg
     */
    private String description;

    /**
     * 音乐链接
     */
    @JsonAlias(value = "musicurl")
    private String musicUrl;

    /**
     * 高质量音乐链接
     */
    @JsonAlias(value = "hqmusicurl")
    private String hqMusicUrl;

    /**
     * 图文消息
     */
    private List<Article> articles;

    /**
     * 头部内容
     */
    @JsonAlias(value = "head_content")
    private String headContent;

    /**
     * 菜单选项列表
     */
    private List<MenuItem> list;

    /**
     * 尾部内容
     */
    @JsonAlias(value = "tail_content")
    private String tailContent;

    /**
     * 微信卡券ID
     */
    @JsonAlias(value = "card_id")
    private String cardId;

    /**
     * 微信卡扩展字段
     * 来自{@link WxCardMsg}
     */
    @JsonAlias(value = "card_ext")
    private Map<String, Object> cardExt;

    /**
     * 小程序AppId
     */
    @JsonAlias(value = "appid")
    private String appId;

    /**
     * 小程序页面路径
     */
    @JsonAlias(value = "pagepath")
    private String pagePath;

    /**
     * 消息菜单ID
     */
    private String bizMsgMenuId;

    /**
     * 图片链接
     *
     * @see ImageReqMsg
     */
    @JsonProperty(value = "picurl")
    private String picUrl;

    /**
     * 链接地址
     *
     * @see LinkReqMsg
     */
    private String url;

    /**
     * 音频类型
     *
     * @see VoiceReqMsg
     */
    private String format;

    /**
     * 语音识别结果
     *
     * @see VoiceReqMsg
     */
    private String recognition;

    /**
     * 地理位置经度
     *
     * @see LocationReqMsg
     */
    private Double locationX;

    /**
     * 地理位置纬度
     *
     * @see LocationReqMsg
     */
    private Double locationY;

    /**
     * 地图缩放大小
     *
     * @see LocationReqMsg
     */
    private Integer scale;

    /**
     * 地理位置信息
     *
     * @see LocationReqMsg
     */
    private String label;

    /**
     * 素材类型
     */
    private String mediaType;

    /**
     * 时长
     */
    private Long duration;

    /**
     * Only the first matching instanceof branch runs. A null argument, or a request type with no
     * branch here, produces an object with every field null. Video and short video requests fill
     * the same two fields, so the resulting object alone does not show which of the two it came
     * from.
     */
    public MsgData(BaseReqMsg reqMsg) {
        if (reqMsg instanceof TextReqMsg) {
            TextReqMsg textReqMsg = (TextReqMsg) reqMsg;

            // The text branch is the only request branch that fills bizMsgMenuId.
            this.setContent(textReqMsg.getContent());
            this.setBizMsgMenuId(textReqMsg.getBizMsgMenuId());
        } else if (reqMsg instanceof ImageReqMsg) {
            ImageReqMsg imageReqMsg = (ImageReqMsg) reqMsg;

            // Image requests fill both mediaId and picUrl. On output picUrl is written under the
            // name picurl, because it uses JsonProperty rather than JsonAlias.
            this.setMediaId(imageReqMsg.getMediaId());
            this.setPicUrl(imageReqMsg.getPicUrl());
        } else if (reqMsg instanceof VoiceReqMsg) {
            VoiceReqMsg voiceReqMsg = (VoiceReqMsg) reqMsg;

            // Voice requests share mediaId with the image and video branches. The format and
            // recognition fields are filled only here.
            this.setMediaId(voiceReqMsg.getMediaId());
            this.setFormat(voiceReqMsg.getFormat());
            this.setRecognition(voiceReqMsg.getRecognition());
        } else if (reqMsg instanceof VideoReqMsg) {
            VideoReqMsg videoReqMsg = (VideoReqMsg) reqMsg;

            this.setMediaId(videoReqMsg.getMediaId());
            this.setThumbMediaId(videoReqMsg.getThumbMediaId());
        } else if (reqMsg instanceof ShortVideoReqMsg) {
            ShortVideoReqMsg shortVideoReqMsg = (ShortVideoReqMsg) reqMsg;

            this.setMediaId(shortVideoReqMsg.getMediaId());
            this.setThumbMediaId(shortVideoReqMsg.getThumbMediaId());
        } else if (reqMsg instanceof LocationReqMsg) {
            LocationReqMsg locationReqMsg = (LocationReqMsg) reqMsg;

            // Coordinates, scale and label are boxed types. A location request that lacks a value
            // leaves it null, so it is left out of the JSON rather than written as zero.
            this.setLocationX(locationReqMsg.getLocationX());
            this.setLocationY(locationReqMsg.getLocationY());
            this.setScale(locationReqMsg.getScale());
            this.setLabel(locationReqMsg.getLabel());
        } else if (reqMsg instanceof LinkReqMsg) {
            LinkReqMsg linkReqMsg = (LinkReqMsg) reqMsg;

            // Link requests fill title and description. The video, music and mini-program response
            // branches fill these same fields too.
            this.setTitle(linkReqMsg.getTitle());
            this.setDescription(linkReqMsg.getDescription());
            this.setUrl(linkReqMsg.getUrl());
        }
    }

    /**
     * Works like the request constructor. A null argument, or a response type with no branch,
     * leaves every field null.
     */
    public MsgData(BaseRespMsg respMsg) {
        if (respMsg instanceof TextMsg) {
            TextMsg textMsg = (TextMsg) respMsg;

            this.setContent(textMsg.getContent());
        } else if (respMsg instanceof ImageMsg) {
            ImageMsg imageMsg = (ImageMsg) respMsg;

            this.setMediaId(imageMsg.getMediaId());
        } else if (respMsg instanceof VoiceMsg) {
            VoiceMsg voiceMsg = (VoiceMsg) respMsg;

            this.setMediaId(voiceMsg.getMediaId());
        } else if (respMsg instanceof VideoMsg) {
            VideoMsg videoMsg = (VideoMsg) respMsg;

            // Unlike the video request branch, the video response branch also copies title and
            // description, besides the two media IDs.
            this.setTitle(videoMsg.getTitle());
            this.setDescription(videoMsg.getDescription());
            this.setMediaId(videoMsg.getMediaId());
            this.setThumbMediaId(videoMsg.getThumbMediaId());
        } else if (respMsg instanceof MusicMsg) {
            MusicMsg musicMsg = (MusicMsg) respMsg;

            this.setTitle(musicMsg.getTitle());
            this.setDescription(musicMsg.getDescription());
            // The source getter is named getHQMusicUrl. Its value goes into hqMusicUrl, which is
            // read from JSON under the alias hqmusicurl.
            this.setMusicUrl(musicMsg.getMusicUrl());
            this.setHqMusicUrl(musicMsg.getHQMusicUrl());
            this.setThumbMediaId(musicMsg.getThumbMediaId());
        } else if (respMsg instanceof MpNewsMsg) {
            MpNewsMsg mpNewsMsg = (MpNewsMsg) respMsg;

            // The MpNews branch keeps only a mediaId. Its output has the same fields as the image
            // and voice response branches.
            this.setMediaId(mpNewsMsg.getMediaId());
        } else if (respMsg instanceof NewsMsg) {
            NewsMsg newsMsg = (NewsMsg) respMsg;

            // The generated setter stores the list reference it is given. Later changes to the
            // response's article list will therefore also show in this object.
            this.setArticles(newsMsg.getArticles());
        } else if (respMsg instanceof MenuMsg) {
            MenuMsg menuMsg = (MenuMsg) respMsg;

            this.setHeadContent(menuMsg.getHeadContent());
            // As with the articles, the menu item list is shared with the MenuMsg, not copied. The
            // head and tail content are the plain strings around that list.
            this.setList(menuMsg.getList());
            this.setTailContent(menuMsg.getTailContent());
        } else if (respMsg instanceof WxCardMsg) {
            WxCardMsg wxCardMsg = (WxCardMsg) respMsg;

            this.setCardId(wxCardMsg.getCardId());
            // The card extension map is stored by reference. Its values are arbitrary objects,
            // serialized however Jackson handles their runtime types.
            this.setCardExt(wxCardMsg.getCardExt());
        } else if (respMsg instanceof MiniProgramMsg) {
            MiniProgramMsg miniProgramMsg = (MiniProgramMsg) respMsg;

            // Mini-program messages reuse title and thumbMediaId. Only appId and pagePath are
            // specific to them, and they read the aliases appid and pagepath from JSON.
            this.setTitle(miniProgramMsg.getTitle());
            this.setAppId(miniProgramMsg.getAppId());
            this.setPagePath(miniProgramMsg.getPagePath());
            this.setThumbMediaId(miniProgramMsg.getThumbMediaId());
        }
    }
}
