/*
 * Refund filter used for the paged list and as the query inside PayRefundCalReq and
 * ManualRefundReq, whose selectMode decides which of its results are picked; search texts, exact
 * number lists, statuses and a time range combine here.
 */
package cn.mirevo.pay.business.dto.request.audit.refund;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * Filters refunds awaiting or past audit.
 */
@Data
public class RefundListReq implements Serializable {

    private String corpId;

    private List<Integer> refundStatusList;

    private List<String> bizRefundNums;

    private List<String> bizOrderNums;

    private String batchNumQuery;

    private String bizOrderNumQuery;

    private String bizRefundNumQuery;

    private String phoneQuery;

    private Date startTime;

    private Date endTime;

    private PageDto pageDto;
}
