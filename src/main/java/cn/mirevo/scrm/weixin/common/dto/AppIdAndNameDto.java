package cn.mirevo.scrm.weixin.common.dto;

import lombok.Data;

/**
 * 公众号的 appId 和名称
 */
@Data
public class AppIdAndNameDto {

    private String appId;

    private String name;
}
