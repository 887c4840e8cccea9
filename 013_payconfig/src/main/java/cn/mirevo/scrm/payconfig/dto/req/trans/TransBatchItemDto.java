/*
 * Row data for one transfer batch. It holds the batch totals, split into assigned (success) and
 * unassigned (fail) counts and amounts, along with entry time, operator, remark and progress
 * status. Amounts are kept as String, not as a numeric type.
 */
package cn.mirevo.scrm.payconfig.dto.req.trans;

import java.util.Date;

import lombok.Data;

@Data
public class TransBatchItemDto {
    /**
     * 批次号
     */
    private String batchNum;
    /**
     * 总流水金额
     */
    private String transAmount;
    /**
     * 总流水数
     */
    private Integer transCount;
    /**
     * 入库时间
     */
    private Date createTime;
    /**
     * 已分配数
     */
    private Integer successCount;
    /**
     * 已分配金额
     */
    private String successAmount;
    /**
     * 未分配数
     */
    private Integer failCount;
    /**
     * 未分配金额
     */
    private String failAmount;
    /**
     * 备注
     */
    private String remark;
    /**
     * 入库人
     */
    private String operatorName;
    /**
     * 入库进度
     */
    private Integer status;
    /**
     * 入库进度描述
     */
    private String statusDesc;
}
