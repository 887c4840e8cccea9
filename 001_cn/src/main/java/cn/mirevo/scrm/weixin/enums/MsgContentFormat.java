/*
 * Holds the nickname placeholder for message content, pairing its key and label with a regex for
 * replacing it.
 */
package cn.mirevo.scrm.weixin.enums;

/**
 * @Desc 消息内容模板
 */
public enum MsgContentFormat {

	/**
	 * The escaped regex matches the literal text ${nickname}; without the backslashes, $ and {
	 * would be read as regex syntax.
	 */
	NICKNAME("nickname", "粉丝昵称", "\\$\\{nickname}");
	
    private String format;
    private String desc;
    private String replaceRegex;
    
    MsgContentFormat(String format, String desc, String replaceRegex) {
        this.format = format;
        this.desc = desc;
        this.replaceRegex = replaceRegex;
    }
    
    public String getValue() {
        return format;
    }
    
    public String getDesc() {
        return desc;
    }
    
    public String getReplaceRegex() {
        return replaceRegex;
    }
    
}
