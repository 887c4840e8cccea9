/*
 * Keeps the WeChat pay configuration of the logged-in user's business. setConfig validates the
 * input, then inserts or updates the local PayConfig row inside one transaction. When something
 * relevant changed and app ids are present, it pushes the settings to ScrmPayConfigService and
 * writes the returned appId back onto the same row. getConfig reads that row back and exposes
 * credentials only when the switch is 1. getAppIds and getPayApps pass straight through to the
 * official account mapper and the corp pay app service.
 */
package cn.mirevo.scrm.payconfig.service.impl;

import cn.mirevo.pay.business.dto.request.ScrmPayConfigDto;
import cn.mirevo.pay.business.dto.response.PayAppResp;
import cn.mirevo.pay.business.enums.PayChannelCode;
import cn.mirevo.pay.business.service.CorpPayAppService;
import cn.mirevo.pay.business.service.ScrmPayConfigService;
import cn.mirevo.scrm.payconfig.dto.PayConfigDto;
import cn.mirevo.scrm.payconfig.service.PayConfigService;

import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.common.utils.lang.BeanUtil;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMapper;
import com.kuaike.scrm.dal.payConfig.entity.PayConfig;
import com.kuaike.scrm.dal.payConfig.mapper.PayConfigMapper;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PayConfigServiceImpl implements PayConfigService {

    private static final Logger log = LoggerFactory.getLogger(PayConfigServiceImpl.class);

    @Resource
    private PayConfigMapper payConfigMapper;

    @Resource
    private OfficialAccountMapper officialAccountMapper;

    @Autowired(required=false)
    private ScrmPayConfigService scrmPayConfigService;

    @Resource
    private CorpPayAppService corpPayAppService;

    /**
     * 设置支付配置
     *
     * @param params 支付参数
     */
    @Transactional
    @Override
    public void setConfig(PayConfigDto params) {
        log.info("pay set config params: {}", params);
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();

        // Must run before the equals checks below, which need non-null payId and paySecret.
        params.validate();

        Long bizId = userInfo.getBizId();
        String corpId = userInfo.getCorpId();
        String corpName = userInfo.getBizName();

        Date curTime = new Date();

        // A null result means the business has never saved a WeChat config, so a new row is
        // inserted.
        PayConfig config = payConfigMapper.getConfigByBizId(userInfo.getBizId(),
                PayChannelCode.PAY_CHANNEL_CODE_WEIXIN.getValue());

        boolean needSync = false;

        if(config == null) {
            config = BeanUtil.convert(params, PayConfig.class);

            // Starts empty and is filled only once the remote push returns an appId.
            config.setAppId("");
            config.setBizId(userInfo.getBizId());
            config.setPayType(PayChannelCode.PAY_CHANNEL_CODE_WEIXIN.getValue());
            // App ids are stored as a JSON string, which getConfig parses back into a list.
            config.setAppConfig(JacksonUtil.obj2Str(params.getAppIds()));
            config.setCreateBy(userInfo.getId());
            config.setUpdateBy(userInfo.getId());
            config.setCreateTime(curTime);
            config.setUpdateTime(curTime);

            payConfigMapper.insertSelective(config);

            needSync = true;
        }else {
            if(params.getOpen() != config.getOpen()) {
                needSync = true;
            }
            if(!params.getPayId().equals(config.getPayId())) {
                needSync = true;
            }
            if(!params.getPaySecret().equals(config.getPaySecret())) {
                needSync = true;
            }

            if(StringUtils.isEmpty(config.getPayCertUrl()) && StringUtils.isNotBlank(params.getPayCertUrl())){
                needSync = true;
            }

            if(StringUtils.isNoneBlank(config.getPayCertUrl(),params.getPayCertUrl())){
                if(!Objects.equals(config.getPayCertUrl(),params.getPayCertUrl())) {
                    needSync = true;
                }
            }

            // Any non-empty appIds list forces a push, so every save that carries app ids re-sends
            // the config even if nothing else changed.
            if(CollectionUtils.isNotEmpty(params.getAppIds())) {
                needSync = true;
            }

            config.setOpen(params.getOpen());
            config.setPayId(params.getPayId());
            config.setPaySecret(params.getPaySecret());
            config.setPayCertUrl(params.getPayCertUrl());
            config.setAppConfig(JacksonUtil.obj2Str(params.getAppIds()));
            config.setUpdateBy(userInfo.getId());
            config.setUpdateTime(curTime);

            payConfigMapper.updateByPrimaryKey(config);
        }

        if(needSync && CollectionUtils.isNotEmpty(params.getAppIds())){
            ScrmPayConfigDto configDto = new ScrmPayConfigDto();
            configDto.setBizId(bizId);
            configDto.setCorpId(corpId);
            configDto.setCorpName(corpName);
            configDto.setPayType(PayChannelCode.PAY_CHANNEL_CODE_WEIXIN.getValue());
            configDto.setPayId(params.getPayId());
            configDto.setPaySecret(params.getPaySecret());
            configDto.setPayCertUrl(params.getPayCertUrl());
            configDto.setAppId(params.getAppIds().get(0));
            // A closed switch is sent as a deletion: open 0 gives isDeleted 1, and open 1 gives
            // isDeleted 0.
            if(params.getOpen()==0){
                configDto.setIsDeleted(1);
            }else{
                configDto.setIsDeleted(0);
            }

            String appId = scrmPayConfigService == null ? null : scrmPayConfigService.setConfig(configDto);

            // The second update happens only for a new, non-blank appId. It runs in the same
            // transaction as the insert or update above.
            if(StringUtils.isNotBlank(appId) && !appId.equals(config.getAppId())) {
                config.setAppId(appId);
                payConfigMapper.updateByPrimaryKey(config);
            }
        }
    }

    /**
     * 获取支付配置
     *
     * @param bizId 业务id
     * @return 支付配置
     */
    @Override
    public PayConfigDto getConfig(Long bizId) {
        PayConfig config = payConfigMapper.getConfigByBizId(bizId,
                PayChannelCode.PAY_CHANNEL_CODE_WEIXIN.getValue());

        PayConfigDto configDto = new PayConfigDto();
        if(config == null) {
            // A missing row is reported as closed, with every other field null.
            configDto.setOpen(0);
            return configDto;
        }

        configDto.setOpen(config.getOpen());
        // For a closed config only the switch is returned, and the stored credentials stay hidden.
        if(configDto.getOpen() == 1) {
            configDto.setPayId(config.getPayId());
            configDto.setPaySecret(config.getPaySecret());
            configDto.setPayCertUrl(config.getPayCertUrl());
            if(StringUtils.isNotBlank(config.getAppConfig())) {
                try {
                    List<String> appIds = JacksonUtil.str2List(config.getAppConfig(), String.class);
                    configDto.setAppIds(appIds);
                }catch (IOException e) {
                    log.error("appConfig json parse error: ", e);
                }
            }
        }

        return configDto;
    }

    /**
     * 获取应用appId
     *
     * @param bizId 业务id
     * @return appId列表
     */
    @Override
    public List<String> getAppIds(Long bizId) {

        // These ids come from the business's official accounts, not from the pay config row.
        List<String> list = officialAccountMapper.queryAppIdsByBizId(bizId);

        return list;
    }

    /**
     * 获取支付应用
     *
     * @return 支付应用列表
     */
    @Override
    public List<PayAppResp> getPayApps() {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        // Uses the corp id of the logged-in user and passes null as the second filter.
        return corpPayAppService.getCorpPayAppsByCorpId(userInfo.getCorpId(),null);
    }
}
