/*
 * Declares VIP account opening operations per corporation: recording a new opening or an
 * expansion, listing the opening history, and reading the combined detail either from a request or
 * directly by corp id.
 */
package cn.mirevo.scrm.vip.service;

import cn.mirevo.scrm.vip.dto.req.OpenSettingBaseReq;
import cn.mirevo.scrm.vip.dto.req.OpenSettingDetailReq;
import cn.mirevo.scrm.vip.dto.req.OpenSettingReqDto;
import cn.mirevo.scrm.vip.dto.resp.OpenSettingLog;
import cn.mirevo.scrm.vip.dto.resp.OpenSettingResp;

import java.util.List;

public interface BizOpenSettingService {
    void vipWeworkOpenSetting(OpenSettingReqDto reqDto);

    List<OpenSettingLog> vipWeworkOpenSettingLog(OpenSettingBaseReq req);

    OpenSettingResp getSettingDetail(OpenSettingDetailReq req);

    OpenSettingResp getVipDetail(String corpId);
}
