/*
 * Response carrying a customer's auto-sign authorization link, its status code and a readable
 * description of that status.
 */
package cn.mirevo.scrm.contract.dto.resp;

import lombok.Data;

/**
 * 获取客户自动签授权链接信息返回实体
 */
@Data
public class AutoSignAuthorizeRespDto {
    /**
     * 自动签授权链接
     */
    private String authorizeUrl;

    /**
     * 自动签授权状态
     */
    private Integer autoSignAuthorizeStatus;

    private String autoSignAuthorizeStatusDesc;
}
