/*
 * Holds batch-list filters (batch number, business serial, time window, paging); validate()
 * rejects an inverted time window.
 */
package cn.mirevo.scrm.payconfig.dto.req.trans;

import com.google.common.base.Preconditions;
import com.kuaike.common.sqlbuilder.dto.PageDto;

import lombok.Data;

import java.util.Date;
import java.util.Objects;

@Data
public class TransBatchListQuery {

    /**
     * 批次号
     */
    private String batchNumQuery;
    /**
     * 业务流水号
     */
    private String transNumQuery;
    /**
     * 开始时间
     */
    private Date startTime;
    /**
     * 结束时间
     */
    private Date endTime;

    /**
     * 分页参数
     */
    private PageDto pageDto;

    public void validate() {
        if (Objects.nonNull(startTime) && Objects.nonNull(endTime)) {
            // The check is strict, so equal start and end times fail; if either bound is null, no
            // check runs.
            Preconditions.checkArgument(startTime.before(endTime), "startTime 必须早于 endTime");
        }
    }
}
