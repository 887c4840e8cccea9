/*
 * Lists menu button kinds by string type codes, such as "view" for a URL jump or "miniprogram" for
 * a mini program, each with a label.
 */
package cn.mirevo.scrm.weixin.enums;

/**
 * @desc microMessage.type
 */
public enum WechatMenuBottonType {
    /**文字*/
    TEXT("text", "文字"),
    /**图片*/
    IMG("img", "图片"),
    /**语音*/
    VOICE("voice", "语音"),
    /**视频*/
    VIDEO("video", "视频"),
    /**图文*/
    NEWS("news", "图文"),
    /**url跳转*/
    VIEW("view", "url跳转"),
    /**小程序*/
    MINI_PROGRAM("miniprogram", "小程序");

    String type;
    String desc;
    WechatMenuBottonType(String type, String desc){
        this.type = type;
        this.desc = desc;
    }

    /**
     * Returns the lowercase code, not the constant name, so IMG gives "img".
     */
    public String getType() {
        return type;
    }
    public String getDesc() {
        return desc;
    }
}
