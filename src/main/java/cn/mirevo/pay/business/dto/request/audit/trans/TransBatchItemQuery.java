/*
 * Filter for the transfers of one batch by transBatchNum and a list of status codes, paged by
 * pageDto.
 */
package cn.mirevo.pay.business.dto.request.audit.trans;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Filters the transfers of one batch.
 */
@Data
public class TransBatchItemQuery implements Serializable {

    private String corpId;

    private String transBatchNum;

    private List<Integer> transStatusList;

    private PageDto pageDto;
}
