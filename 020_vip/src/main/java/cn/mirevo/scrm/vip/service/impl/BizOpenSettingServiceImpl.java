/*
 * Records and reports paid VIP account openings for a corporation as rows in one settings table,
 * where add type 1 is a new opening and 2 is an expansion. vipWeworkOpenSetting validates a
 * request and inserts a row only when it fits the corporation's existing state. getVipDetail folds
 * the rows of both types into a total capacity and the latest end time, and
 * vipWeworkOpenSettingLog turns every row into a history entry. getSettingDetail simply delegates
 * to getVipDetail.
 */
package cn.mirevo.scrm.vip.service.impl;

import cn.mirevo.scrm.vip.dto.req.OpenSettingBaseReq;
import cn.mirevo.scrm.vip.dto.req.OpenSettingDetailReq;
import cn.mirevo.scrm.vip.dto.req.OpenSettingReqDto;
import cn.mirevo.scrm.vip.dto.resp.OpenSettingLog;
import cn.mirevo.scrm.vip.dto.resp.OpenSettingResp;
import cn.mirevo.scrm.vip.service.BizOpenSettingService;

import com.google.common.collect.Lists;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.common.utils.DateUtil;
import com.kuaike.scrm.common.utils.IdGen;
import com.kuaike.scrm.dal.biz.mapper.BusinessCustomerMapper;
import com.kuaike.scrm.dal.vip.entity.VipWeworkSetting;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkAuthorizeAccountMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkSettingMapper;

import java.util.Date;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class BizOpenSettingServiceImpl implements BizOpenSettingService {

    @Autowired
    private VipWeworkSettingMapper vipWeworkSettingMapper;
    @Autowired
    private VipWeworkAuthorizeAccountMapper vipWeworkAuthorizeAccountMapper;
    @Autowired
    private IdGen idGen;
    @Autowired
    private BusinessCustomerMapper businessCustomerMapper;

    /**
     * Branches on queryNewOpenSetting. With no prior opening, any type except 2 inserts. With one,
     * type 1 is rejected and type 2 inserts only if the day count up to the end time is not
     * negative. Other types do nothing.
     */
    @Override
    public void vipWeworkOpenSetting(OpenSettingReqDto reqDto) {
        log.info("vipWeworkOpenSetting param: {}", reqDto);
        reqDto.validateParam();

        Long bizId = businessCustomerMapper.getBizId(reqDto.getCorpId());

        VipWeworkSetting newOpenSetting = vipWeworkSettingMapper.queryNewOpenSetting(reqDto.getCorpId());
        if (newOpenSetting == null) {
            log.info("vipWeworkOpenSetting settingList is empty");
            // An expansion needs an existing opening to extend, so type 2 is refused here; type 1
            // and any other value fall through to the insert.
            if (reqDto.getOpenType() == 2) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "企业还没有开通账号，请新开之后在执行扩容");
            }

            VipWeworkSetting setting = buildSetting(reqDto, bizId);

            vipWeworkSettingMapper.insertSelective(setting);
        } else {
            switch (reqDto.getOpenType()) {
                case 1:
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "企业已开通账号，不需要重复开通，请执行续费或扩容");
                case 2:
                    long days = DateUtil.compareDateDay(DateUtil.getCurDateTime(), DateUtil.dateToDateString(newOpenSetting.getEndTime()));
                    log.info("expansionHandle get days: {}", days);
                    // Only a negative day count is refused, so a count of 0 still allows the
                    // expansion.
                    if (days < 0L) {
                        throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "企业开通账号已过期，请联系客服续费");
                    }

                    VipWeworkSetting expansionSetting = buildSetting(reqDto, bizId);

                    vipWeworkSettingMapper.insertSelective(expansionSetting);
                    break;
                // Any other open type on a corporation that already has an opening is ignored,
                // with no insert and no error.
                default:
                    break;
            }
        }
    }

    /**
     * Builds both new openings and expansions. The add type copies the request's open type so
     * getVipDetail can tell the two kinds apart later. Creator and updater are set to -1, and the
     * row is marked not deleted.
     */
    private VipWeworkSetting buildSetting(OpenSettingReqDto reqDto, Long bizId) {
        VipWeworkSetting setting = new VipWeworkSetting();
        setting.setNum(idGen.getNum());
        setting.setBizId(bizId);
        setting.setCorpId(reqDto.getCorpId());
        setting.setCreateBy(-1L);
        setting.setCreateTime(new Date());
        setting.setUpdateBy(-1L);
        setting.setUpdateTime(new Date());
        setting.setIsDeleted(0);
        setting.setAddType(reqDto.getOpenType());
        setting.setVipCount(reqDto.getVipCount());
        setting.setExpansionCount(reqDto.getExpansionCount());
        setting.setOpenPeriod(reqDto.getOpenPeriod());
        setting.setEndTime(reqDto.getEndTime());
        // 原价
        setting.setOriginalPrice(reqDto.getAccountPrice());
        // 支付价格
        setting.setPrice(reqDto.getAccountPayPrice());
        setting.setTotalPay(reqDto.getTotalPay());
        return setting;
    }

    @Override
    public List<OpenSettingLog> vipWeworkOpenSettingLog(OpenSettingBaseReq baseReq) {
        log.info("vipWeworkOpenSettingLog param: {}", baseReq);
        List<VipWeworkSetting> settingList = vipWeworkSettingMapper.queryAllSettingBy(baseReq.getCorpId());
        // Returns null rather than an empty list when the corporation has no rows, so callers must
        // check for null.
        if (CollectionUtils.isEmpty(settingList)) {
            return null;
        }
        List<OpenSettingLog> settingLogs = Lists.newArrayList();
        for (VipWeworkSetting setting : settingList) {
            // This local named log shadows the class logger inside the loop.
            OpenSettingLog log = new OpenSettingLog();
            settingLogs.add(log);
            log.setOpenType(setting.getAddType());
            log.setVipCount(setting.getVipCount());
            log.setExpansionCount(setting.getExpansionCount());
            log.setEndTime(setting.getEndTime());
            log.setTotalPay(setting.getTotalPay());
            log.setCreateTime(setting.getCreateTime());
        }
        return settingLogs;
    }

    @Override
    public OpenSettingResp getSettingDetail(OpenSettingDetailReq req) {
        log.info("getSettingDetail param: {}", req);
        return getVipDetail(req.getCorpId());
    }

    /**
     * Combines the first type 1 row with every type 2 row. The VIP count is the base count plus
     * each expansion count, and the end time is the latest among them. Example: a base of 10 plus
     * expansions of 5 and 3 gives 18, ending at whichever of the three rows ends last.
     */
    @Override
    public OpenSettingResp getVipDetail(String corpId) {
        List<VipWeworkSetting> newOpenSetting = vipWeworkSettingMapper.qeuryOpenSetting(corpId, 1);
        List<VipWeworkSetting> expansionList = vipWeworkSettingMapper.qeuryOpenSetting(corpId, 2);
        log.info("getVipDetail newOpenSetting: {}, expansionList: {}", newOpenSetting, expansionList);
        // With no new opening there is nothing to report, and null is returned even if expansion
        // rows exist.
        if (CollectionUtils.isEmpty(newOpenSetting)) {
            return null;
        }
        // Only the first type 1 row is used, in the order the mapper query returns the rows.
        VipWeworkSetting setting = newOpenSetting.get(0);
        OpenSettingResp resp = new OpenSettingResp();
        resp.setEndTime(setting.getEndTime());

        Integer vipCount = setting.getVipCount();
        if (CollectionUtils.isNotEmpty(expansionList)) {
            for (VipWeworkSetting eSetting : expansionList) {
                vipCount = vipCount + eSetting.getExpansionCount();
                // An expansion moves the end time only if it ends strictly later than the current
                // maximum.
                if (eSetting.getEndTime().compareTo(resp.getEndTime()) > 0) {
                    resp.setEndTime(eSetting.getEndTime());
                }
            }
        }

        // The remaining day count is reported as the open period even when it is zero or negative.
        long days = DateUtil.compareDateDay(DateUtil.getCurDateTime(), DateUtil.dateToDateString(resp.getEndTime()));
        resp.setOpenPeriod(days);
        resp.setVipCount(vipCount);
        // 已经过期
        if (days <= 0) {
            // A count of 0 already zeroes the capacity here, while the expansion check in
            // vipWeworkOpenSetting still accepts 0.
            resp.setVipCount(0);
        }
        return resp;
    }
}
