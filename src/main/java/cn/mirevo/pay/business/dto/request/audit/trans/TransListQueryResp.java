/*
 * One page of TransItemDto rows, with pageDto carrying the paging state back beside them.
 */
package cn.mirevo.pay.business.dto.request.audit.trans;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A page of transfers.
 */
@Data
public class TransListQueryResp implements Serializable {

    private List<TransItemDto> list;

    private PageDto pageDto;
}
