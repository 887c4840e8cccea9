package cn.mirevo.scrm.vip.service;

import cn.mirevo.scrm.vip.dto.req.OnlineReq;
import cn.mirevo.scrm.vip.dto.resp.OnlineResp;
import cn.mirevo.scrm.vip.dto.resp.VipOpenLogResp;
import cn.mirevo.scrm.vip.dto.resp.VipStatusResp;

import java.util.List;

/**
 * queryOpenLogList and queryOpenStatus take no arguments; only resetVipUser and getOnlineLog
 * receive input.
 */
public interface VipSettingService {

   
    /**
     *  vip开通列表
     * @return list
     */
    List<VipOpenLogResp> queryOpenLogList();

    
    /**
     *  vip开通状态
     * @return resp
     */
    VipStatusResp queryOpenStatus();

    /**
     * 重置vip设备登录状态
     * @param userNum 企微id
     */
    void resetVipUser(String userNum);

    /**
     * 设备在线日志
     *
     * @param req log req
     * @return
     */
    List<OnlineResp> getOnlineLog(OnlineReq req);
}
