/*
 * Defines the operations for enterprise add-friend tasks: listing tasks, reading a task's
 * allocation and its add records, creating tasks by three routes, marking a task to apply at once,
 * previewing which seats a new task would get, and starting tasks.
 */
package cn.mirevo.scrm.vip.service;

import cn.mirevo.scrm.vip.dto.req.OneClickAddReqDto;
import cn.mirevo.scrm.vip.dto.req.VipAddFriendAddReqDto;
import cn.mirevo.scrm.vip.dto.req.VipAddFriendApplyReqDto;
import cn.mirevo.scrm.vip.dto.req.VipAddFriendDetailReqDto;
import cn.mirevo.scrm.vip.dto.req.VipAddFriendListReqDto;
import cn.mirevo.scrm.vip.dto.req.VipAllocDto;
import cn.mirevo.scrm.vip.dto.resp.VipAddFriendListRespDto;

import com.kuaike.scrm.dal.teladdfriend.dto.VipAddFriendDetailDto;

import java.util.List;

/**
 * Only add returns a value to its caller; crmAdd and oneClickAdd return nothing, and queryAlloc
 * takes the same request type that add and crmAdd take.
 */
public interface VipFriendService {

    /**
     * 企业加微任务列表
     */
    List<VipAddFriendListRespDto> taskList(VipAddFriendListReqDto reqDto);

    /**
     * 任务详情 -> 拉项目分配
     */
    List<VipAddFriendDetailDto> detailList(VipAddFriendDetailReqDto reqDto);

    /**
     * 任务详情 -> 加微记录
     */
    List<VipAddFriendDetailDto> queryAddDetail(VipAddFriendDetailReqDto reqDto);

    /**
     * 设置立即申请
     */
    void apply(VipAddFriendApplyReqDto applyReqDto);

    /**
     * 创建加微任务
     */
    Long add(VipAddFriendAddReqDto addDto);

    /**
     * 以存客宝完成任务的创建
     */
    void crmAdd(VipAddFriendAddReqDto reqDto);

    /**
     * 推广侧一键加微
     */
    void oneClickAdd(OneClickAddReqDto reqDto);

    /**
     * 获取创建任务分配坐席
     */
    List<VipAllocDto> queryAlloc(VipAddFriendAddReqDto addDto);

    void startTask();

}
