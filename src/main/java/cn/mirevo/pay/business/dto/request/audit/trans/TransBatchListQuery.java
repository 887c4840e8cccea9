/*
 * Filter for the transfer batch list by a batch number search, a transfer number search and a
 * startTime to endTime range, paged by pageDto.
 */
package cn.mirevo.pay.business.dto.request.audit.trans;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * Filters transfer batches.
 */
@Data
public class TransBatchListQuery implements Serializable {

    private String corpId;

    private String batchNumQuery;

    private String transNumQuery;

    private Date startTime;

    private Date endTime;

    private PageDto pageDto;
}
