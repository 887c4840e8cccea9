/*
 * Transfer filter used for the paged list and as the query of TransListCalReq and ManualTransReq,
 * combining a search text, exact numbers, statuses and a time range.
 */
package cn.mirevo.pay.business.dto.request.audit.trans;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * Filters transfers awaiting or past audit.
 */
@Data
public class TransListQueryReq implements Serializable {

    private String corpId;

    private String bizTransQuery;

    private List<String> bizTransNums;

    private List<Integer> statusList;

    /**
     * Request ids picked by hand: the ones TransListCalReq's selectMode 0 and 2 refer to.
     */
    private List<String> selectedRequestId;

    private Date startTime;

    private Date endTime;

    private PageDto pageDto;
}
