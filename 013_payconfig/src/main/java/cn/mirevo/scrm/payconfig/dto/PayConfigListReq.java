/*
 * Gathers list-query filters for payment configurations (corp, merchant id and name, channel type,
 * app id, enable state) together with the paging settings in pageDto.
 */
package cn.mirevo.scrm.payconfig.dto;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import lombok.Data;

@Data
public class PayConfigListReq {
    private String corpId;
    /**
     * 支付商户号id
     */
    private String mchId;
    /**
     * 支付配置渠道
     */
    private Integer payChannelType;
    /**
     * 支付应用id
     */
    private String mchAppId;
    /**
     * 开启状态
     */
    private Integer enable;
    /**
     * 分页对象
     */
    private PageDto pageDto;

    private String groupKey;

    /**
     * 查询商户号名称
     */
    private String mchName;
}
