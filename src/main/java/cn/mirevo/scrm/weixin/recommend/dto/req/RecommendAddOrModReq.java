/*
 * Create-or-modify request for a recommend activity on one account: theme, trigger behaviour and
 * condition, validity period, repeatability, status and the contents to push.
 */
package cn.mirevo.scrm.weixin.recommend.dto.req;

import cn.mirevo.scrm.weixin.enums.biz.recommend.BehaviorType;
import cn.mirevo.scrm.weixin.recommend.dto.RecommendContentDto;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;

import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import lombok.Data;

@Data
public class RecommendAddOrModReq {
    private Long id;
    private String appId;
    private String theme;
    /** BehaviorType */
    private Integer behaviorType;
    /** 1: any menu or any channel code */
    private Integer unlimitedTrigger;
    /** the menu (MenuInfo) or the channel codes (IdsReq) as JSON */
    private String condition;
    private Integer isPermanent;
    private Date beginTime;
    private Date endTime;
    private Integer repeatable;
    private Integer status;
    private List<RecommendContentDto> contentList;

    /**
     * Rejects missing required fields first, so the later unboxing of isPermanent cannot hit a
     * null. id, status, unlimitedTrigger and condition are not checked here.
     */
    public void validate() {
        if (StringUtils.isBlank(appId) || StringUtils.isBlank(theme) || BehaviorType.getByValue(behaviorType) == null
                || isPermanent == null || repeatable == null || CollectionUtils.isEmpty(contentList)) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "参数不完整");
        }
        // Only isPermanent equal to 0 needs a period, and begin must be strictly earlier than end.
        // Equal times fail, while any other isPermanent value skips the time check.
        if (isPermanent == 0 && (beginTime == null || endTime == null || !beginTime.before(endTime))) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "活动时间不正确");
        }
    }
}
