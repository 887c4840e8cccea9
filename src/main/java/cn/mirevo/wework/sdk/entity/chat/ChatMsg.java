/*
 * Carries one chat message as a serializable bean. It has a common header (id, sender, time, type
 * and revoked flag), file location fields for media, and one field for each kind of content.
 */
package cn.mirevo.wework.sdk.entity.chat;

import cn.mirevo.scrm.vip.model.PersonCard;
import cn.mirevo.wework.sdk.entity.chat.msg.Emotion;
import cn.mirevo.wework.sdk.entity.chat.msg.File;
import cn.mirevo.wework.sdk.entity.chat.msg.Image;
import cn.mirevo.wework.sdk.entity.chat.msg.Link;
import cn.mirevo.wework.sdk.entity.chat.msg.Location;
import cn.mirevo.wework.sdk.entity.chat.msg.Text;
import cn.mirevo.wework.sdk.entity.chat.msg.Video;
import cn.mirevo.wework.sdk.entity.chat.msg.Voice;
import lombok.Data;

import java.io.Serializable;

/**
 * A WeChat Work chat message; msgType (a ChatMsgType value or "system") says which of the contents is set.
 */
@Data
public class ChatMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    private String msgId;
    private String from;
    private long msgTime;
    /**
     * Holds the wire string, such as ChatMsgType.getValue() or "system", not the enum name.
     */
    private String msgType;
    /**
     * This is a boxed Boolean, so it can be null as well as true or false.
     */
    private Boolean isRevoked;
    private String fileUrl;
    private String fileName;
    private String fileType;
    private String transcodeFileUrl;
    private Text text;
    private Image image;
    private Voice voice;
    private Video video;
    private Emotion emotion;
    private File file;
    private Link link;
    private Location location;
    /**
     * Business cards reuse PersonCard rather than a class from the msg package.
     */
    private PersonCard card;
}
