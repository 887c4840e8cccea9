/*
 * add runs in one transaction. It resolves the requested members in the caller's corp, reuses the
 * task named by taskNum or else creates one, deals every number to the members round robin,
 * batch-inserts the detail rows and raises the task's importCount by their count. Any exception
 * rolls back the task insert, the details and the count together.
 */
package com.kuaike.scrm.teladdfriend.service.impl;

import com.google.common.base.Preconditions;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.dto.addfriend.TelAndRemarkDto;
import com.kuaike.scrm.common.enums.TelAddFriendStatus;
import com.kuaike.scrm.common.utils.IdGen;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.teladdfriend.entity.TelAddFriendTask;
import com.kuaike.scrm.dal.teladdfriend.entity.TelAddFriendTaskDetail;
import com.kuaike.scrm.dal.teladdfriend.mapper.TelAddFriendTaskDetailMapper;
import com.kuaike.scrm.dal.teladdfriend.mapper.TelAddFriendTaskMapper;
import com.kuaike.scrm.dal.wework.entity.WeworkUser;
import com.kuaike.scrm.dal.wework.mapper.WeworkUserMapper;
import com.kuaike.scrm.teladdfriend.dto.TelAddFriendAddReqDto;
import com.kuaike.scrm.teladdfriend.service.TelAddFriendService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stores the task and one row per number, the numbers dealt to the members in turn.
 */
@Service
public class TelAddFriendServiceImpl implements TelAddFriendService {

    @Autowired
    private TelAddFriendTaskMapper telAddFriendTaskMapper;
    @Autowired
    private TelAddFriendTaskDetailMapper telAddFriendTaskDetailMapper;
    @Autowired
    private WeworkUserMapper weworkUserMapper;
    @Autowired
    private IdGen idGen;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String add(TelAddFriendAddReqDto reqDto) {
        CurrentUserInfo user = LoginUtils.getCurrentUser();
        List<WeworkUser> members = weworkUserMapper.queryWeworkUsersByNums(user.getCorpId(), reqDto.getWeworkUserNums());
        // Checked before anything is written, so an empty member list fails the call with no task
        // created.
        Preconditions.checkArgument(!members.isEmpty(), "成员不能为空");
        Date now = new Date();
        // A null taskNum, or one the mapper does not find, leads to a new task with a fresh
        // number, so an unknown task number does not fail the call.
        TelAddFriendTask task = reqDto.getTaskNum() == null ? null : telAddFriendTaskMapper.selectByNum(reqDto.getTaskNum());
        // A found task must belong to the caller's business and corp, otherwise the call fails.
        Preconditions.checkArgument(task == null || (Objects.equals(task.getBizId(), user.getBizId())
            && Objects.equals(task.getCorpId(), user.getCorpId())), "任务不存在");
        // A reused task keeps its stored name, taskType, addType and isDistinct; the request's
        // values for these are used only when a task is created.
        if (task == null) {
            task = new TelAddFriendTask();
            task.setNum(idGen.getNum());
            task.setBizId(user.getBizId());
            task.setCorpId(user.getCorpId());
            task.setTaskName(reqDto.getTaskName());
            task.setTaskType(reqDto.getTaskType());
            task.setAddType(reqDto.getAddType());
            task.setIsDistinct(reqDto.getIsDistinct());
            // Starts at 0; the update after the batch insert adds the number of details.
            // task.getId() is read after this insert, so the insert must fill in the generated
            // key.
            task.setImportCount(0);
            task.setIsVisible(1);
            task.setCreateBy(user.getId());
            task.setCreateTime(now);
            task.setUpdateBy(user.getId());
            task.setUpdateTime(now);
            telAddFriendTaskMapper.insertSelective(task);
        }
        List<TelAddFriendTaskDetail> details = new ArrayList<>();
        // Round robin: with members [A, B] and numbers t1, t2, t3, i runs 0, 1, 2 and i % 2 gives
        // A, B, A; the numbers follow the Set's iteration order.
        int i = 0;
        for (TelAndRemarkDto tel : reqDto.getTelAndRemarkDtos()) {
            WeworkUser member = members.get(i++ % members.size());
            TelAddFriendTaskDetail detail = new TelAddFriendTaskDetail();
            detail.setNum(idGen.getNum());
            detail.setBizId(user.getBizId());
            detail.setCorpId(user.getCorpId());
            detail.setTaskNum(task.getNum());
            detail.setTaskType(task.getTaskType());
            // taskType comes from the task but addType from the request, so on a reused task a
            // detail's addType can differ from the task's.
            detail.setAddType(reqDto.getAddType());
            detail.setTel(tel.getTel());
            detail.setFriendRemark(tel.getRemark());
            detail.setWeworkUserNum(member.getNum());
            detail.setWeworkUserName(member.getName());
            detail.setStatus(TelAddFriendStatus.TOBE_APPLY.getStatus());
            detail.setCreateBy(user.getId());
            detail.setCreateTime(now);
            detail.setUpdateBy(user.getId());
            detail.setUpdateTime(now);
            details.add(detail);
        }
        telAddFriendTaskDetailMapper.batchInsert(details);
        // A fresh object with only id and importCount set, so updateByPrimaryKeySelective writes
        // just that column; e.g. a task with importCount 5 plus 3 new numbers ends at 8, and a
        // null count is treated as 0.
        TelAddFriendTask update = new TelAddFriendTask();
        update.setId(task.getId());
        update.setImportCount((task.getImportCount() == null ? 0 : task.getImportCount()) + details.size());
        telAddFriendTaskMapper.updateByPrimaryKeySelective(update);
        return task.getNum();
    }
}
