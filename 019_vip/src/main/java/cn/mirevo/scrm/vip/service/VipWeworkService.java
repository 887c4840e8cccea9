package cn.mirevo.scrm.vip.service;

import cn.mirevo.scrm.vip.dto.OpenVipUserListDto;
import cn.mirevo.scrm.vip.dto.OpenVipUserReq;
import cn.mirevo.scrm.vip.dto.SelectOpenUserDto;
import cn.mirevo.scrm.vip.dto.UserVipStatusDto;

import java.util.List;

/**
 * getUserVipStatus returns VIP status and online status together; sendOauthUrl takes a whole list
 * of userNums in one call.
 */
public interface VipWeworkService {


    /**
     * 开通vip
     */
    void openVipUser(SelectOpenUserDto openUserDto);


    /**
     *  vip开通列表
     * @param dto
     * @return
     */
    List<OpenVipUserListDto> list(OpenVipUserReq dto);

    /**
     * 查询用户vip状态与在线状态
     *
     * @param corpId  企业id
     * @param userNum 企微userNum
     * @return {@link UserVipStatusDto}
     */
    UserVipStatusDto getUserVipStatus(Long corpId, String userNum);

    /**
     * 发送授权链接
     * @param userNums userNum
     */
    void sendOauthUrl(List<String> userNums);
}
