package cn.mirevo.scrm.approval.serivce;

/**
 * 审批模板配置
 */
public interface FlowTemplateConfigService {
}
