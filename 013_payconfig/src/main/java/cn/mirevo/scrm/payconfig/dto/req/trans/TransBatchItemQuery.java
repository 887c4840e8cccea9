/*
 * Query for the items of one transfer batch, optionally filtered by status and paged.
 */
package cn.mirevo.scrm.payconfig.dto.req.trans;

import com.google.common.base.Preconditions;
import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class TransBatchItemQuery {
    /**
     * 批次号
     */
    private String transBatchNum;
    /**
     * 入库状态
     */
    private List<Integer> transStatusList;
    private PageDto pageDto;

    public void validate() {
        // Only the batch number is required, and a null or blank value fails.
        Preconditions.checkArgument(StringUtils.isNotBlank(transBatchNum), "批次号不能为空");
    }
}
