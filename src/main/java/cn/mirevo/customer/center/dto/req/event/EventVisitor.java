/*
 * Lombok holder for a visitor's identities across channels (appId/openId, contactId, unionId,
 * uniqId, cookie, userId). It also holds location, IP and referrer. Type is a bare Integer.
 */
package cn.mirevo.customer.center.dto.req.event;

import lombok.Data;

/**
 * 访客
 */
@Data
public class EventVisitor {

    private String name;

    private String avatar;

    private Integer type;

    private String appId;

    private String openId;

    private String contactId;

    private String unionId;

    private String country;

    private String province;

    private String city;

    private String ip;

    private String uniqId;

    private String cookie;

    private String userId;

    private String refer;
}
