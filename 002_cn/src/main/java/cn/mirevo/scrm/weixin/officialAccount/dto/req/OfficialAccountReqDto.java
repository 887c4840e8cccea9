package cn.mirevo.scrm.weixin.officialAccount.dto.req;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 公众号搜索参数
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class OfficialAccountReqDto extends BaseParameterDto {

    /**
     * 搜索词
     */
    private String query;

    /**
     * 应用Id
     */
    private String appId;

    /**
     * 分页信息
     */
    private PageDto pageDto;

    /**
     * 用户类型
     */
    private Integer userIdentity;

    /**
     * 按绑定时间降序返回(1-是,0-否)
     */
    private Integer descendOrderByBindTime = 1;

}
