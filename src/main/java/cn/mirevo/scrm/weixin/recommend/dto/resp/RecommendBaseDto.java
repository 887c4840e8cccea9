/*
 * Fields shared by recommend list and detail views: account, theme, trigger behaviour and
 * condition, period and repeatability.
 */
package cn.mirevo.scrm.weixin.recommend.dto.resp;

import cn.mirevo.scrm.weixin.common.dto.AppIdAndNameDto;
import com.kuaike.common.enums.EnumConstant;

import java.util.Date;

import lombok.Data;

@Data
public class RecommendBaseDto {
    private Long id;
    private AppIdAndNameDto appInfo;
    private String theme;
    /**
     * The behaviour type as an EnumConstant, where the request carries it as an Integer.
     */
    private EnumConstant behaviorType;
    private Integer unlimitedTrigger;
    private String condition;
    private Integer isPermanent;
    private Date beginTime;
    private Date endTime;
    private Integer repeatable;
}
