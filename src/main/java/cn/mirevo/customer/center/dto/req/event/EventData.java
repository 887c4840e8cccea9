/*
 * Body of one behaviour event. accessNum is the key CcCustomerEventService.updateVisitPage matches
 * when updating a visit; submitList carries form fields as key/value pairs.
 */
package cn.mirevo.customer.center.dto.req.event;

import cn.mirevo.customer.center.dto.req.follow.FormSubmitDto;

import java.util.List;

import lombok.Data;

/**
 * 事件内容：页面、模块、分享者、访客与访问信息
 */
@Data
public class EventData {

    private String accessNum;

    private EventPage page;

    private EventModule module;

    private EventSharer sharer;

    private EventVisitor visitor;

    private AccessInfo accessInfo;

    private List<FormSubmitDto> submitList;
}
