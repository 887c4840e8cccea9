/*
 * Contract for landing-page visit tracking: hand out a visit identifier, then report stay time and
 * viewing percentage under it.
 */
package cn.mirevo.scrm.page.auth.service;

import cn.mirevo.scrm.page.auth.dto.ReportDataDto;

import javax.servlet.http.HttpServletRequest;

public interface PageReportService {

    /**
     * 获取访问唯一标识
     *
     * @return
     */
    String getAccessNum();

    /**
     * 访问时长和访问比例上报
     *
     * @param params
     */
    void report(ReportDataDto params, HttpServletRequest request);
}
