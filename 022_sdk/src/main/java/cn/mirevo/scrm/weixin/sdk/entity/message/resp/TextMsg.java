/*
 * Builds the text content of a reply message by appending to one buffer through chained calls,
 * including anchor markup for links and mini programs. getContent exposes the buffer as JSON
 * "content", and toXml adds it to the parent's XML.
 */
package cn.mirevo.scrm.weixin.sdk.entity.message.resp;

import cn.mirevo.scrm.weixin.sdk.enums.WxMsgType;
import cn.mirevo.scrm.weixin.sdk.utils.MsgXmlBuilder;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;

/**
 * <pre>
 * 文本转定制，支持追加 Hyperlink 和小程序链接
 * Hyperlink 格式：<a href="url">title</a>
 * 小程序格式：<a
 *          href="url"
 *          data-miniprogram-appid="appid"
 *          data-miniprogram-path="pages/index/index"
 *          >title</a>
 * </pre>
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class TextMsg extends BaseRespMsg {
    private static final long serialVersionUID = 2896171843831253400L;

    /**
     * Kept out of JSON directly; getContent serializes its text instead.
     */
    @JsonIgnore
    private StringBuffer contentBuilder;

    public TextMsg() {
        contentBuilder = new StringBuffer();
        // Fixes the message type at construction, so every instance is a text reply.
        msgType = WxMsgType.Text.getValue();
    }

    @JsonProperty("content")
    public String getContent() {
        return contentBuilder.toString();
    }
    public void setContent(String content) {
        // Replaces the whole buffer, discarding anything appended earlier.
        contentBuilder = new StringBuffer(content);
    }

    /**
     * Appends the specified string to this buffer.
     */
    public TextMsg print(String content) {
        if (content != null) {
            contentBuilder.append(content);
        }
        return this;
    }

    /**
     * Appends the specified string to this buffer, followed by a newline.
     */
    public TextMsg println(String content) {
        if (content != null) {
            contentBuilder.append(content);
        }
        // The newline is appended even when content is null.
        contentBuilder.append('\n');
        return this;
    }

    /**
     * Appends newline to this buffer.
     */
    public TextMsg println() {
        contentBuilder.append('\n');
        return this;
    }

    public TextMsg printf(String format, Object... args) {
        // Formatting uses String.format with the default locale.
        String content = String.format(format, args);
        contentBuilder.append(content);
        return this;
    }

    public TextMsg addHyperlink(@NonNull String title, @NonNull String url) {
        // Title and url are inserted verbatim with no escaping, so quotes or angle brackets in
        // them change the markup. Lombok's @NonNull throws NullPointerException for null
        // arguments.
        contentBuilder.append("<a href=\"").append(url).append("\">");
        contentBuilder.append(title);
        contentBuilder.append("</a>");

        return this;
    }

    public TextMsg addMiniProgram(@NonNull String title,
                                  @NonNull String appId, @NonNull String appPath,
                                  String url) {
        contentBuilder.append("<a");
        // url is not covered by @NonNull.
        contentBuilder.append(" href=\"").append(url).append('"');
        contentBuilder.append(" data-miniprogram-appid=\"").append(appId).append('"');
        contentBuilder.append(" data-miniprogram-path=\"").append(appPath).append('"');
        contentBuilder.append('>');
        contentBuilder.append(title);
        contentBuilder.append("</a>");

        return this;
    }

    @Override
    public String toXml() {
        // Content is added as CDATA before surroundWith, so it lands inside the xml root next to
        // the parent's fields.
        MsgXmlBuilder builder = new MsgXmlBuilder(super.toXml());
        builder.addCData("Content", contentBuilder.toString());
        builder.surroundWith("xml");
        return builder.toString();
    }
}
