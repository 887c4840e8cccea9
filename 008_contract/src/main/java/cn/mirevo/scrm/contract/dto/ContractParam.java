/*
 * Declares one validation hook for types that carry contract parameters.
 */
package cn.mirevo.scrm.contract.dto;

/**
 * @Description: 合同的动态参数
 */
public interface ContractParam {

    void validateParams();
}
