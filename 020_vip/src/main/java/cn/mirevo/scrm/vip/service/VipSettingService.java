/*
 * Declares VIP account setting operations: opening records and completion status, and resetting a
 * corporation's VIP users. It also covers online logs, opening selected users, listing opened
 * users and sending invitation links to a list of account ids.
 */
package cn.mirevo.scrm.vip.service;

import cn.mirevo.scrm.vip.dto.OpenVipUserListDto;
import cn.mirevo.scrm.vip.dto.OpenVipUserReq;
import cn.mirevo.scrm.vip.dto.SelectOpenUserDto;
import cn.mirevo.scrm.vip.dto.req.OnlineReq;
import cn.mirevo.scrm.vip.dto.resp.OnlineResp;
import cn.mirevo.scrm.vip.dto.resp.VipOpenLogResp;
import cn.mirevo.scrm.vip.dto.resp.VipStatusResp;

import java.util.List;

public interface VipSettingService {
    /**
     * vip微信开通记录
     */
    List<VipOpenLogResp> queryOpenLogList();

    /**
     * 企业微信vip开通完成状态
     */
    VipStatusResp queryOpenStatus();

    /**
     * 重置vip用户
     */
    void resetVipUser(String corpId);

    /**
     * Returns online-status log entries selected by the fields of the OnlineReq.
     */
    List<OnlineResp> getOnlineLog(OnlineReq req);

    /**
     * 选择开通
     */
    void openVipUser(SelectOpenUserDto selectOpenUserDto);

    /**
     * 已开通列表
     */
    List<OpenVipUserListDto> list(OpenVipUserReq req);

    /**
     * 发送邀请链接
     */
    void sendOauthUrl(List<String> accountIds);

}
