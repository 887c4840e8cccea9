/*
 * Lombok holder with a page's title, icon and three URL forms: url, sourceUrl and shortUrl.
 */
package cn.mirevo.customer.center.dto.req.event;

import lombok.Data;

/**
 * 事件发生的页面
 */
@Data
public class EventPage {

    private String title;

    private String icon;

    private String url;

    private String sourceUrl;

    private String shortUrl;
}
