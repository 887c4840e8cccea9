/*
 * One page of RefundBatchItem rows, with pageDto carrying the paging state back beside them.
 */
package cn.mirevo.pay.business.dto.request.audit.refund;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A page of refund batches.
 */
@Data
public class RefundBatchQueryResp implements Serializable {

    private List<RefundBatchItem> list;

    private PageDto pageDto;
}
