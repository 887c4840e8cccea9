package cn.mirevo.pay.business.dto.request.audit.refund;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A page of the refunds of one batch.
 */
@Data
public class RefundDetailQueryResp implements Serializable {

    private List<RefundDetailItem> list;

    private PageDto pageDto;
}
