/*
 * One page of RefundListItem rows, with pageDto carrying the paging state back beside them.
 */
package cn.mirevo.pay.business.dto.request.audit.refund;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A page of refunds.
 */
@Data
public class RefundListResp implements Serializable {

    private List<RefundListItem> list;

    private PageDto pageDto;
}
