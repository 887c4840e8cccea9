package cn.mirevo.scrm.vip.service;

import cn.mirevo.scrm.vip.dto.UserVipStatusDto;

/**
 * Looks up the VIP status of a single employee within one business.
 */
public interface VipWeworkService {

    /**
     * 根据员工ID查询员工VIP状态
     *
     * @param bizId
     * @param weworkUserNum
     * @return
     */
    UserVipStatusDto getUserVipStatus(Long bizId, String weworkUserNum);
}
