/*
 * Pairs a transfer-list query with a selection mode; mode 0 (or null) requires selected request
 * ids, while modes 1 and 2 defer to the query's own validate().
 */
package cn.mirevo.scrm.payconfig.dto.req.trans;

import com.google.common.base.Preconditions;

import lombok.Data;

import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;

@Data
public class TransListCalReq {

    /**
     * 查询参数
     */
    private TransListQueryReq query;

    /**
     * 选中模式 0-2，默认0为勾选模式
     */
    private Integer selectMode;

    public void validate() {
        Preconditions.checkArgument((selectMode == null || (selectMode >= 0 && selectMode <= 2)), "选择模式必须在0,2之间");
        // validate() changes state here: a null selectMode is rewritten to 0, so call it before
        // reading selectMode.
        if (Objects.isNull(selectMode) || selectMode == 0) {
            selectMode = 0;
            Preconditions.checkArgument(Objects.nonNull(query), "query不能为空");
            Preconditions.checkArgument(CollectionUtils.isNotEmpty(query.getSelectedRequestId()),
                    "勾选模式下,selectedRequestId不能为空");
        } else {
            Preconditions.checkArgument(Objects.nonNull(query), "query不能为空");
            query.validate();
        }
    }
}
