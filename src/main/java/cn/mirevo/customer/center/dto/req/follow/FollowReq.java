/*
 * Lombok holder for one follow-up record. Business, source, customer and employee identify it.
 * Content comes as plain text, view text and a JsonContentDto, with a type code and time.
 */
package cn.mirevo.customer.center.dto.req.follow;

import java.util.Date;

import lombok.Data;

/**
 * 员工对客户的一条跟进记录
 */
@Data
public class FollowReq {

    private Long bizId;

    private String weworkUserNum;

    private String weworkUserName;

    private String customerNum;

    private String source;

    private Long userId;

    private String followContent;

    private Integer followType;

    private String viewContent;

    private Date followTime;

    private JsonContentDto jsonContent;
}
