/*
 * Add-friend task operations: listing tasks and their details, applying to add a friend, adding to
 * CRM, listing allocations, and starting tasks.
 */
package cn.mirevo.scrm.vip.service;

import cn.mirevo.scrm.vip.dto.req.VipAddFriendAddReqDto;
import cn.mirevo.scrm.vip.dto.req.VipAddFriendApplyReqDto;
import cn.mirevo.scrm.vip.dto.req.VipAddFriendDetailReqDto;
import cn.mirevo.scrm.vip.dto.req.VipAddFriendListReqDto;
import cn.mirevo.scrm.vip.dto.req.VipAllocDto;
import cn.mirevo.scrm.vip.dto.resp.VipAddFriendListRespDto;

import com.kuaike.scrm.dal.telAddFriend.dto.VipAddFriendDetailDto;

import java.util.List;

/**
 * detailList and queryAddDetail take the same request and return the same detail type. add and
 * crmAdd take one request type, and queryAlloc reuses that type to return allocations.
 */
public interface VipFriendService {


    /**
     * 新增好友任务列表
     * @param reqDto
     * @return
     */
    List<VipAddFriendListRespDto> taskList(VipAddFriendListReqDto reqDto);

    /**
     * 新增好友明细
     * @param reqDto
     * @return
     */
    List<VipAddFriendDetailDto> detailList(VipAddFriendDetailReqDto reqDto);

    /**
     * 查询明细流转列表
     * @param reqDto
     * @return
     */
    List<VipAddFriendDetailDto> queryAddDetail(VipAddFriendDetailReqDto reqDto);


    /**
     * 申请加好友
     * @param reqDto
     */
    void apply(VipAddFriendApplyReqDto reqDto);

    /**
     * 添加到crm
     * @param reqDto
     */
    void add(VipAddFriendAddReqDto reqDto);

    /**
     * 添加到crm
     * @param reqDto
     */
    void crmAdd(VipAddFriendAddReqDto reqDto);

    /**
     * 分配列表
     * @param reqDto
     */
    List<VipAllocDto> queryAlloc(VipAddFriendAddReqDto reqDto);


    /**
     * Has no parameters and no return value, so any effect happens outside the call's signature.
     */
    void startTask();

}
