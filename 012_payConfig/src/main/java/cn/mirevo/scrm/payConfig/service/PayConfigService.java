package cn.mirevo.scrm.payconfig.service;

import cn.mirevo.pay.business.dto.response.PayAppResp;
import cn.mirevo.scrm.payconfig.dto.PayConfigDto;

import java.util.List;

/**
 * Reads and saves a business's payment settings. setConfig takes the business from the current
 * login, not from its argument.
 */
public interface PayConfigService {

    /**
     * 设置支付配置
     * @param params 支付参数
     */
    void setConfig(PayConfigDto params);

    /**
     * 获取支付配置
     * @param bizId 业务id
     * @return 支付配置
     */
    PayConfigDto getConfig(Long bizId);

    /**
     * 获取应用appId
     * @param bizId 业务id
     * @return appId列表
     */
    List<String> getAppIds(Long bizId);

    /**
     * 获取支付应用
     * @return 支付应用列表
     */
    List<PayAppResp> getPayApps();
}
