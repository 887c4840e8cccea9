/*
 * Records landing-page visit duration. getAccessNum returns a new number from IdGen for the page
 * to use as its visit id. report validates the DTO and resolves the business id from the request's
 * auth context, then the DTO, then a Redis entry keyed by the visit id. It then sends a VISIT_PAGE
 * update with begin, end, stay time and percentage to the customer event service.
 */
package cn.mirevo.scrm.page.auth.service.impl;

import cn.mirevo.customer.center.dto.req.CustomerEventReq;
import cn.mirevo.customer.center.dto.req.event.AccessInfo;
import cn.mirevo.customer.center.dto.req.event.EventData;
import cn.mirevo.customer.center.enums.EventType;
import cn.mirevo.customer.center.service.CcCustomerEventService;
import cn.mirevo.scrm.page.auth.dto.ReportDataDto;
import cn.mirevo.scrm.page.auth.dto.WoauthUserDto;
import cn.mirevo.scrm.page.auth.service.PageReportService;
import cn.mirevo.scrm.page.auth.utils.WoauthParseUtil;

import com.kuaike.scrm.common.utils.IdGen;

import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * 落地页上报
 *
 */
@Service
@Slf4j
public class PageReportServiceImpl implements PageReportService {

    @Autowired
    private IdGen idGen;

    @Autowired
    private WoauthParseUtil woauthParseUtil;

    @Autowired
    private CcCustomerEventService ccCustomerEventService;

    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    @Value("${spring.redis.key.prefix}")
    private String redisKeyPrefix;

    private static final String SOURCE = "scrm";

    @Override
    public String getAccessNum() {
        return idGen.getNum();
    }

    @Override
    public void report(ReportDataDto params,HttpServletRequest request) {
        // 1.参数检验
        params.validate();
        // 2.上下文获取
        WoauthUserDto authInfo = woauthParseUtil.getWoauthInfo(request);
        // Fallback order for bizId: auth context first, then the reported value, then Redis.
        if (authInfo.getBizId() == null) {
            authInfo.setBizId(params.getBizId());
        }
        if (authInfo.getBizId() == null) {
            // The key is the configured prefix, a colon and the visit id, e.g. prefix scrm and id
            // 88 give scrm:88.
            String msgKey = redisKeyPrefix + ":" + params.getId();
            String bizStr = redisTemplate.opsForValue().get(msgKey);
            if (bizStr == null) {
                log.warn("redis not find accessNum to bizId, params: {}", params);
                // Without any bizId the report is dropped after a warning rather than rejected.
                return;
            } else {
                Long bizId = Long.parseLong(bizStr);
                authInfo.setBizId(bizId);
                // Writing the value back resets its lifetime to 60 seconds, so the key stays alive
                // while reports keep arriving within a minute of each other.
                redisTemplate.opsForValue().set(msgKey, bizStr, 60, TimeUnit.SECONDS);
            }
        }
        // 3.构建请求参数
        CustomerEventReq eventReq = new CustomerEventReq();
        eventReq.setEventType(EventType.VISIT_PAGE.getCode());
        eventReq.setEventTime(params.getVisitBeginTime());
        eventReq.setBizId(authInfo.getBizId());
        eventReq.setSource(SOURCE);
        EventData eventData = new EventData();
        eventData.setAccessNum(params.getId());
        AccessInfo accessInfo = new AccessInfo();
        accessInfo.setVisitBeginTime(params.getVisitBeginTime());
        accessInfo.setVisitEndTime(params.getVisitEndTime());
        // Stay time is in milliseconds, e.g. 10:00:00 to 10:00:30 gives 30000.
        long stayTime = params.getVisitEndTime().getTime() - params.getVisitBeginTime().getTime();
        accessInfo.setStayTime(stayTime);
        accessInfo.setFinishPercent(params.getFinishPercent());
        eventData.setAccessInfo(accessInfo);
        eventReq.setEventData(eventData);

        // 4.调用服务端
        log.info("report update accessInfo: {}", accessInfo);
        ccCustomerEventService.updateVisitPage(eventReq);
    }
}
