/*
 * Maps a unified message DTO to the link service's send-request subclass that matches its type.
 * convert() dispatches on JsMsgType; the text-like types share text(), and file() picks image or
 * file by URL suffix. Unknown, mini-program and any other unhandled types are logged and give
 * null, so callers must handle a null request. Each helper reads only the DTO part for its type,
 * and that part must be non-null.
 */
package cn.mirevo.scrm.vip.utils;

import cn.mirevo.link.service.push.request.BaseSendReq;
import cn.mirevo.link.service.push.request.SendFileReq;
import cn.mirevo.link.service.push.request.SendImgReq;
import cn.mirevo.link.service.push.request.SendLinkCardReq;
import cn.mirevo.link.service.push.request.SendTextReq;
import cn.mirevo.link.service.push.request.SendVideoReq;
import cn.mirevo.link.service.push.request.SendVoiceReq;

import com.kuaike.scrm.common.dto.jsmsg.FileDto;
import com.kuaike.scrm.common.dto.jsmsg.JsNewsDto;
import com.kuaike.scrm.common.dto.jsmsg.UniformMsgDto;
import com.kuaike.scrm.common.enums.JsMsgType;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;

@Slf4j
public final class UniformMsgToLinkMsg {

    private UniformMsgToLinkMsg() {
    }

    public static BaseSendReq convert(UniformMsgDto message) {
        JsMsgType type = JsMsgType.get(message.getMsgType());
        // An unrecognized type code yields null here, and the method returns null.
        if (type == null) {
            log.warn("未知消息类型, type={}", message.getMsgType());
            return null;
        }
        switch (type) {
            // These three types are all sent as plain text built from the message content.
            case TEXT:
            case MEETING:
            case FRIEND_FISSION_WORDS:
                return text(message);
            case IMAGE:
                return image(message);
            case VIDEO:
                return video(message);
            case VOICE:
                return voice(message);
            case NEWS:
                return link(message);
            case MINI_PROGRAM:
                // Mini-program messages are not converted and give null.
                log.warn("暂不支持小程序:{}", message.getMiniprogram());
                return null;
            case FILE:
                return file(message);
            // Any other enum value, including ones added later, also gives null.
            default:
                log.info("不支持的消息类型:{}", type);
                return null;
        }
    }

    public static SendTextReq text(UniformMsgDto message) {
        SendTextReq sendTextReq = new SendTextReq();
        sendTextReq.setTextContent(message.getContent());
        // The quote id is set only when it is non-blank; otherwise the request keeps its default.
        if (StringUtils.isNotBlank(message.getQuoteMsgRequestId())) {
            sendTextReq.setQuoteMsgRequestId(message.getQuoteMsgRequestId());
        }
        return sendTextReq;
    }

    public static SendImgReq image(UniformMsgDto message) {
        FileDto file = message.getFile();
        SendImgReq sendImgReq = new SendImgReq();
        // getFile() must be non-null here; a missing file throws NullPointerException.
        sendImgReq.setImgUrl(file.getFileUrl());
        return sendImgReq;
    }

    public static SendVideoReq video(UniformMsgDto message) {
        FileDto file = message.getFile();
        SendVideoReq sendVideoReq = new SendVideoReq();
        sendVideoReq.setVideoUrl(file.getFileUrl());
        return sendVideoReq;
    }

    public static SendVoiceReq voice(UniformMsgDto message) {
        FileDto file = message.getFile();
        SendVoiceReq sendVoiceReq = new SendVoiceReq();
        // Voice uses the extra URL, not the file URL, together with the voice duration.
        sendVoiceReq.setVoiceUrl(file.getExtraUrl());
        sendVoiceReq.setVoiceTime(file.getVoiceTime());
        return sendVoiceReq;
    }

    public static SendLinkCardReq link(UniformMsgDto message) {
        // The news part must be present; its link, title, description and image map onto the card
        // fields.
        JsNewsDto news = message.getNews();
        SendLinkCardReq sendLinkCardReq = new SendLinkCardReq();
        sendLinkCardReq.setUrl(news.getLink());
        sendLinkCardReq.setTitle(news.getTitle());
        sendLinkCardReq.setDesc(news.getDesc());
        sendLinkCardReq.setIconUrl(news.getImgUrl());
        return sendLinkCardReq;
    }

    public static BaseSendReq file(UniformMsgDto message) {
        FileDto file = message.getFile();
        // Only .png, .jpg and .jpeg suffixes, in any case, go as images. For example, "a.PNG"
        // becomes an image, but "a.pdf" and a null URL are sent as files.
        if (!StringUtils.endsWithIgnoreCase(file.getFileUrl(), ".png")
                && !StringUtils.endsWithIgnoreCase(file.getFileUrl(), ".jpg")
                && !StringUtils.endsWithIgnoreCase(file.getFileUrl(), ".jpeg")) {
            SendFileReq msg = new SendFileReq();
            // The file name becomes the title shown for the sent file.
            msg.setTitle(file.getFileName());
            msg.setFileUrl(file.getFileUrl());
            return msg;
        } else {
            // png、jpg、jpeg 文件按图片发送
            SendImgReq image = new SendImgReq();
            image.setImgUrl(file.getFileUrl());
            return image;
        }
    }
}
