/*
 * One page of TransBatchItemDto rows, with pageDto carrying the paging state back beside them.
 */
package cn.mirevo.pay.business.dto.request.audit.trans;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A page of transfer batches.
 */
@Data
public class TransBatchListQueryResp implements Serializable {

    private List<TransBatchItemDto> list;

    private PageDto pageDto;
}
