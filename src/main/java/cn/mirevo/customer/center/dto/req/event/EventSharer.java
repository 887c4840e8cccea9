/*
 * The sharing employee named in three ways: wework user id, internal userId and wework number.
 */
package cn.mirevo.customer.center.dto.req.event;

import lombok.Data;

/**
 * 分享页面的员工
 */
@Data
public class EventSharer {

    private String name;

    private String weworkUserId;

    private Long userId;

    private String weworkUserNum;
}
