/*
 * Holds one detail record as a response object; Lombok's @Data generates getters, setters, equals,
 * hashCode and toString, and unlike the conversation response this class does not implement
 * Serializable.
 */
package cn.mirevo.scrm.vip.dto.resp;

import java.util.Date;

import lombok.Data;

@Data
public class VipDelFriendDetailRespDto {
    private String detailId;
    private String weworkUserAvatar;
    private String weworkUserName;
    private String contactAvatar;
    private String contactRemark;
    private String contactName;
    private String contactCorpName;
    private String customerNum;
    private Date realDelTime;
    private Integer status;
    private String statusStr;
    private String failReason;
    private Date expectDelTime;
}
