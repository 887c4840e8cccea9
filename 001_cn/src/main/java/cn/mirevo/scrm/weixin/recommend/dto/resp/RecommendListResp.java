/*
 * Recommendation list entry that extends RecommendBaseDto with an open status and message and
 * people counts; equality includes inherited fields.
 */
package cn.mirevo.scrm.weixin.recommend.dto.resp;

import com.kuaike.common.enums.EnumConstant;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class RecommendListResp extends RecommendBaseDto {
    private EnumConstant openStatus;
    private Integer msgNum;
    private Integer peopleNum;
}
