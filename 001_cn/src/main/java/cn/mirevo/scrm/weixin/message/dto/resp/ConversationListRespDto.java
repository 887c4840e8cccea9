/*
 * Describes one conversation row; its natural order sorts higher status first, then the newer
 * latestTime first.
 */
package cn.mirevo.scrm.weixin.message.dto.resp;

import lombok.Data;

import java.util.Date;

/**
 * @description 标题：会话列表响应实体
 */
@Data
public class ConversationListRespDto implements Comparable<ConversationListRespDto>{
    private String appId;
    private String appName;
    private String openId;
    private String nickName;
    private String noteName;
    private String headImgUrl;
    private String latestMsg;
    private Date latestTime;
    private Integer status;
    private int havaNewMsg;
    private Date expireTime;
    /**
     * Both status and latestTime must be non-null on both sides, because status is unboxed and
     * latestTime is dereferenced; e.g. status 2 against 1 returns -1, so the status-2 row sorts
     * earlier.
     */
    @Override
    public int compareTo(ConversationListRespDto o) {
        //首先比较会话状态,相同的情况下比较最新消息发送时间
        if(this.status > o.status){
            return -1;
        }else if(this.status < o.status){
            return 1;
        }else{
            if(this.latestTime.after(o.latestTime)){
                return -1;
            }else if(this.latestTime.before(o.latestTime)){
                return 1;
            }else{
                return 0;
            }
        }
    }
}
