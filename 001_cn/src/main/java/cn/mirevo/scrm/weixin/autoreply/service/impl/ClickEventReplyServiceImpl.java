/*
 * Handles a menu click event. It checks the required fields, unpacks the click key, finds the
 * official account by its ToUserName, and dispatches by business type to a fission task, a
 * material send, or a menu text reply. After that it records a menu-click behavior for
 * recommendations. A type that matches no branch skips dispatch but is still recorded.
 */
package cn.mirevo.scrm.weixin.autoreply.service.impl;

import cn.mirevo.scrm.weixin.activity.service.ActivityHelper;
import cn.mirevo.scrm.weixin.autoreply.service.ClickEventReplyService;
import cn.mirevo.scrm.weixin.enums.TriggerType;
import cn.mirevo.scrm.weixin.enums.biz.ClickEventBizType;
import cn.mirevo.scrm.weixin.enums.biz.recommend.BehaviorType;
import cn.mirevo.scrm.weixin.event.dto.ClickKeyPackDto;
import cn.mirevo.scrm.weixin.menu.service.MenuTextReplyService;
import cn.mirevo.scrm.weixin.message.service.OfficialAccountReplyService;
import cn.mirevo.scrm.weixin.recommend.service.RecommendService;
import cn.mirevo.scrm.weixin.sdk.entity.message.event.menu.ClickEvent;

import com.google.common.base.Preconditions;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMapper;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ClickEventReplyServiceImpl implements ClickEventReplyService {


    private static final Logger log = LoggerFactory.getLogger(ClickEventReplyServiceImpl.class);


    @Autowired
    private OfficialAccountReplyService officialAccountReplyService;

    @Autowired
    private ActivityHelper activityHelper;

    @Resource
    private OfficialAccountMapper officialAccountMapper;

    @Autowired
    private MenuTextReplyService menuTextReplyService;

    @Autowired
    private RecommendService recommendService;

    @Override
    public void onClick(ClickEvent event) {
        log.info("click event reply, event={}", event);
        // Each check throws IllegalArgumentException with its message if the field is empty, so
        // all five fields must be present before anything else runs.
        Preconditions.checkArgument(StringUtils.isNotEmpty(event.getFromUserName()), "fromUserName is null");
        Preconditions.checkArgument(StringUtils.isNotEmpty(event.getToUserName()), "toUserName is null");
        Preconditions.checkArgument(StringUtils.isNotEmpty(event.getEventKey()), "eventKey is null");
        Preconditions.checkArgument(StringUtils.isNotEmpty(event.getEvent()), "event is null");
        Preconditions.checkArgument(StringUtils.isNotEmpty(event.getMsgType()), "msgType is null");
        String openId = event.getFromUserName();
        String userName = event.getToUserName();
        String eventKey = event.getEventKey();
        // An unparsable key returns before the account lookup, so no recommendation trigger fires.
        ClickKeyPackDto dto = ClickKeyPackDto.unpack(eventKey);
        if (dto == null){
            return;
        }

        // 查询公众号
        OfficialAccount account = officialAccountMapper.getByUserName(userName);
        if(account == null){
            log.warn("不存在此公众号:{}", userName);
            return;
        }
        // Downstream services work by appId, so the account lookup is needed to turn the username
        // into one.
        String appId = account.getAppId();

        if(ClickEventBizType.OFFICIAL_FISSION.getKey().equals(dto.getType())){
            // The key is parsed with Long.valueOf; a non-numeric key throws NumberFormatException,
            // which also skips the recommendation trigger.
            officialAccountFission(Long.valueOf(dto.getKey()), appId, openId);
        }else if(ClickEventBizType.MATERIAL.getKey().equals(dto.getType())) {
            officialAccountReplyService.saveMatMsgAndSend2Fans(Long.valueOf(dto.getKey()), appId, openId, TriggerType.CLICK_MENU.getValue());
        }else if(ClickEventBizType.MENU_TEXT.getKey().equals(dto.getType())){
            menuTextReplyService.receiveTextMenuClickEvent(Long.valueOf(dto.getKey()), appId, openId);
        }

        // Runs once the account is found, whether or not a branch matched, and passes the raw
        // event key.
        recommendService.trigger(account,openId,BehaviorType.CLICK_MENU.getValue(),eventKey);

    }


    /**
     * Receives the task with trigger CLICK_MENU, unlike the subscribe path, which uses OTHER.
     */
    public void officialAccountFission(Long actiId, String appId, String openId) {
        log.info("officialAccountFission with id={}, appId={}, openId={}", actiId, appId, openId);
        activityHelper.receiveTask(actiId, appId, openId, TriggerType.CLICK_MENU.getValue());
    }
}
