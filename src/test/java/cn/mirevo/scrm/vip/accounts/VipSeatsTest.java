/*
 * Buys seats for a corp through BizOpenSettingService and checks the order rules. An expansion
 * (type 2) before any opening is refused, and so is a second opening (type 1), but an expansion
 * after the opening is accepted. The log then holds the two accepted purchases, and the detail
 * adds their counts (5 + 3 = 8) and reports the last period, 60 days. Once end_time is in the past
 * the active seat count is 0, and an unknown corp gives null.
 */
package cn.mirevo.scrm.vip.accounts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.mirevo.scrm.vip.VipTest;
import cn.mirevo.scrm.vip.dto.req.OpenSettingBaseReq;
import cn.mirevo.scrm.vip.dto.req.OpenSettingDetailReq;
import cn.mirevo.scrm.vip.dto.req.OpenSettingReqDto;
import cn.mirevo.scrm.vip.dto.resp.OpenSettingResp;
import cn.mirevo.scrm.vip.service.BizOpenSettingService;

import com.kuaike.common.exception.BusinessException;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Job 2: buying seats (opening, expansion), their log and the detail with the days left. */
class VipSeatsTest extends VipTest {

    @Autowired
    private BizOpenSettingService bizOpenSettingService;

    @Test
    void openExpandLogAndDetail() {
        jdbc.update("insert into business_customer(corp_id) values (?)", corpId);
        // With no opening yet, an expansion is refused with BusinessException.
        assertThrows(BusinessException.class, () -> bizOpenSettingService.vipWeworkOpenSetting(purchase(2, 3, 30)));
        bizOpenSettingService.vipWeworkOpenSetting(purchase(1, 5, 30));
        // A corp that has already been opened cannot be opened again.
        assertThrows(BusinessException.class, () -> bizOpenSettingService.vipWeworkOpenSetting(purchase(1, 5, 30)));
        bizOpenSettingService.vipWeworkOpenSetting(purchase(2, 3, 60));

        OpenSettingBaseReq base = new OpenSettingBaseReq();
        base.setCorpId(corpId);
        assertEquals(2, bizOpenSettingService.vipWeworkOpenSettingLog(base).size());
        OpenSettingDetailReq req = new OpenSettingDetailReq();
        req.setCorpId(corpId);
        OpenSettingResp detail = bizOpenSettingService.getSettingDetail(req);
        assertEquals(8, detail.getVipCount());
        assertEquals(60L, detail.getOpenPeriod());

        // Moves end_time one day into the past, so getVipDetail counts no active seats.
        jdbc.update("update vip_wework_setting set end_time = ? where corp_id = ?", new Date(System.currentTimeMillis() - 86_400_000L), corpId);
        assertEquals(0, bizOpenSettingService.getVipDetail(corpId).getVipCount());
        assertNull(bizOpenSettingService.getVipDetail("no" + corpId));
    }

    /**
     * One builder serves both kinds of purchase, so count goes into vipCount and expansionCount
     * alike.
     */
    private OpenSettingReqDto purchase(int type, int count, int days) {
        OpenSettingReqDto dto = new OpenSettingReqDto();
        dto.setCorpId(corpId);
        dto.setOpenType(type);
        dto.setVipCount(count);
        dto.setExpansionCount(count);
        // The extra minute keeps the end time more than a whole number of days away while the call
        // runs.
        dto.setEndTime(new Date(System.currentTimeMillis() + days * 86_400_000L + 60_000L));
        dto.setOpenPeriod((long) days);
        dto.setAccountPrice(100L);
        dto.setAccountPayPrice(90L);
        // The total is the pay price times the count; for example 90 × 5 = 450.
        dto.setTotalPay(90L * count);
        return dto;
    }
}
