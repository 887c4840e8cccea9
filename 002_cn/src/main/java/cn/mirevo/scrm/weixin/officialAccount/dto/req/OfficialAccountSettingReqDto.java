package cn.mirevo.scrm.weixin.officialAccount.dto.req;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import java.util.List;

/**
 * 公众号配置参数
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class OfficialAccountSettingReqDto extends BaseParameterDto {

    /**
     * 应用Id
     */
    private String appId;

    /**
     * 托管节点Id
     */
    @Getter
    private Long nodeId;

    /**
     * 管理员Id列表
     */
    private List<Long> managerIds;
}
