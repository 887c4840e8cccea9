/*
 * Sends add-friend-by-phone requests for task details to the link contact service and marks each
 * sent detail as applying. addFriend passes the list to addFriendByPhoneLis on a background thread
 * and returns at once. addFriendByPhoneLis walks the details in list order, calls the service once
 * per detail, logs the request and the reply, then writes the APPLY_ING status back through the
 * detail mapper. A failure on one detail is logged and the walk moves on to the next.
 */
package cn.mirevo.scrm.vip.service.impl;

import cn.mirevo.link.common_dto.dto.BaseResponse;
import cn.mirevo.link.common_dto.enums.OpPlatform;
import cn.mirevo.link.service.ContactService;
import cn.mirevo.link.service.contact.request.AddFriendByPhoneReq;

import com.alibaba.fastjson.JSON;
import com.kuaike.scrm.common.enums.TelAddFriendStatus;
import com.kuaike.scrm.common.enums.addfriend.AddFriendsTaskType;
import com.kuaike.scrm.dal.teladdfriend.entity.TelAddFriendTaskDetail;
import com.kuaike.scrm.dal.teladdfriend.mapper.TelAddFriendTaskDetailMapper;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AddFriendLinkSupport {
    private static final Logger log = LoggerFactory.getLogger(AddFriendLinkSupport.class);
    @Autowired
    ContactService contactService;
    @Resource
    private TelAddFriendTaskDetailMapper telAddFriendTaskDetailMapper;
    private static final String DEFAULT_APPLY_CONTENT="请求添加你为好友";

    /**
     * runAsync with no executor runs on the common ForkJoin pool, and the future is dropped, so
     * the caller learns neither when the sends finish nor whether the loop threw.
     */
    public void addFriend(List<TelAddFriendTaskDetail> taskDetails) {
    //  异步执行，不阻塞调用方
        CompletableFuture.runAsync(() -> addFriendByPhoneLis(taskDetails));
    }

    public void addFriendByPhoneLis(List<TelAddFriendTaskDetail> taskDetails) {
        for (TelAddFriendTaskDetail detail : taskDetails) {
            //  遇到非增强加类型的任务即停止处理
            if (Objects.nonNull(detail.getTaskType()) &&
                    detail.getTaskType() != AddFriendsTaskType.ENHANCE_ADD.getValue()) {
                // A null task type counts as enhance-add; the first detail of any other type ends
                // the whole loop, so later details in the list are not sent even if they are
                // enhance-add.
                break;
            }
            AddFriendByPhoneReq req = null;
            try {
                req = new AddFriendByPhoneReq();
                req.setCorpId(detail.getCorpId());
                req.setBizId(detail.getBizId());
                // 申请内容
                req.setApplyContent(detail.getWeworkUserName());
                // 操作平台
                req.setOpPlatform(OpPlatform.MANAGER.getType());
                //  截止时间
                req.setDeadline(detail.getExpireTime());
                //  成员的数字ID
                req.setWeworkId(detail.getUserDigitId());
                //  好友手机号
                req.setPhoneNum(detail.getTel());
                // Replaces the content set above, so the request carries the member name followed
                // by DEFAULT_APPLY_CONTENT.
                req.setApplyContent(detail.getWeworkUserName() + DEFAULT_APPLY_CONTENT);
                BaseResponse baseResponse = contactService.addFriendByPhone(req);
                log.info(" 调用link param:{} 返回结果：:{}", JSON.toJSONString(req), JSON.toJSONString(baseResponse));
                //  状态都更新成 申请中
                TelAddFriendTaskDetail update = new TelAddFriendTaskDetail();
                update.setId(detail.getId());
                update.setStatus(TelAddFriendStatus.APPLY_ING.getStatus());
                telAddFriendTaskDetailMapper.updateByPrimaryKeySelective(update);
            } catch (Exception e) {
                log.error("调用 contactService.addFriendByPhone error: param:{},", JSON.toJSONString(req), e);
            }
        }

    }
}
