/*
 * Carries a pay order and its matching pay record together as one object.
 */
package cn.mirevo.scrm.payconfig.dto;

import com.kuaike.scrm.dal.payorder.entity.PayOrder;
import com.kuaike.scrm.dal.payorder.entity.PayRecord;

import lombok.Data;

/**
 * Lombok generates only the accessors not already written, so the hand-written getters and setters
 * below are the ones used.
 */
@Data
public class OrderDelayDto {
    private PayOrder payOrder;
    private PayRecord payRecord;

    public PayOrder getPayOrder() {
        return payOrder;
    }

    public PayRecord getPayRecord() {
        return payRecord;
    }

    public void setPayOrder(PayOrder payOrder) {
        this.payOrder = payOrder;
    }

    public void setPayRecord(PayRecord payRecord) {
        this.payRecord = payRecord;
    }
}
