package cn.mirevo.scrm.weixin.common.functions;

/**
 * 动态导出接口，定制外出数据
 */
public interface DynamicExport {


    /**
     * 动态导出的内容
     */
    String dynamicValue();

}
