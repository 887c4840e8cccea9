/*
 * Declares the lifecycle of friend-deletion tasks: checking whether a corporation has one in
 * progress, and creating tasks from a contact selection or a list of add requests. It covers
 * listing, cancelling, retrying and reading task details, a no-argument run, a handler for
 * operation responses and a status compensation pass. It also reads and writes the deletion
 * configuration.
 */
package cn.mirevo.scrm.vip.service;

import cn.mirevo.link.common_dto.dto.OpBaseResponse;
import cn.mirevo.scrm.vip.dto.req.VipDelContactSelectParam;
import cn.mirevo.scrm.vip.dto.req.VipDelFriendAddReqDto;
import cn.mirevo.scrm.vip.dto.req.VipDelFriendCancelDto;
import cn.mirevo.scrm.vip.dto.req.VipDelFriendDetailReqDto;
import cn.mirevo.scrm.vip.dto.req.VipDelFriendListReqDto;
import cn.mirevo.scrm.vip.dto.req.VipDelFriendRetryReqDto;
import cn.mirevo.scrm.vip.dto.resp.VipDelFriendDetailRespDto;
import cn.mirevo.scrm.vip.dto.resp.VipDelFriendTaskRespDto;
import cn.mirevo.scrm.vip.dto.resp.VipDelFriendsConfigDto;

import java.util.List;

public interface VipDelFriendService {
    boolean isGoingDelFriends(String corpId);

    String create(VipDelContactSelectParam param);

    String addTask(List<VipDelFriendAddReqDto> param);

    List<VipDelFriendTaskRespDto> taskList(VipDelFriendListReqDto reqDto);

    void cancel(VipDelFriendCancelDto list);

    void retry(VipDelFriendRetryReqDto reqDto);

    List<VipDelFriendDetailRespDto> detailList(VipDelFriendDetailReqDto reqDto);

    void delFriends();

    void handleDelFriends(OpBaseResponse response);

    void compensateDelFriendStatus();

    VipDelFriendsConfigDto getDelFriendsConfig();

    void setDelFriendsConfig(VipDelFriendsConfigDto param);
}
