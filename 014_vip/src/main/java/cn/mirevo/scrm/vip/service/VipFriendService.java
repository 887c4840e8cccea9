package cn.mirevo.scrm.vip.service;

import cn.mirevo.scrm.vip.dto.req.OneClickAddReqDto;
import cn.mirevo.scrm.vip.dto.req.VipAddFriendAddReqDto;
import cn.mirevo.scrm.vip.dto.req.VipAddFriendApplyReqDto;
import cn.mirevo.scrm.vip.dto.req.VipAddFriendDetailReqDto;
import cn.mirevo.scrm.vip.dto.req.VipAddFriendListReqDto;
import cn.mirevo.scrm.vip.dto.req.VipAllocDto;
import cn.mirevo.scrm.vip.dto.resp.VipAddFriendListRespDto;

import com.kuaike.scrm.dal.telAddFriend.dto.VipAddFriendDetailDto;

import java.util.List;

/**
 * Add-friend task operations. add, crmAdd and oneClickAdd carry the same doc line but take
 * different requests. queryAlloc takes the add request type. startTask takes no arguments, so the
 * implementation decides which tasks start.
 */
public interface VipFriendService {
    /**
     * 加粉任务列表
     * @param request request
     * @return res
     */
    List<VipAddFriendListRespDto> taskList(VipAddFriendListReqDto request);

    /**
     * 加粉任务明细
     * @param request request
     * @return res
     */
    List<VipAddFriendDetailDto> detailList(VipAddFriendDetailReqDto request);

    /**
     * 查询加粉明细
     * @param taskDetailReq taskDetailReq
     * @return res
     */
    List<VipAddFriendDetailDto> queryAddDetail(VipAddFriendDetailReqDto taskDetailReq);

    /**
     * 申请加粉
     * @param request request
     */
    void apply(VipAddFriendApplyReqDto request);

    /**
     * 更新加粉结果
     * @param request request
     */
    void add(VipAddFriendAddReqDto request);

    /**
     * 更新加粉结果
     * @param request request
     */
    void crmAdd(VipAddFriendAddReqDto request);

    /**
     * 更新加粉结果
     * @param request request
     */
    void oneClickAdd(OneClickAddReqDto request);

    /**
     * 查询智能加粉分配情况列表
     * @param request request
     * @return res
     */
    List<VipAllocDto> queryAlloc(VipAddFriendAddReqDto request);

    /**
     * 启动加粉任务
     */
    void startTask();
}
