/*
 * Detail view of a recommend: the base fields plus the list of contents to push.
 */
package cn.mirevo.scrm.weixin.recommend.dto.resp;

import cn.mirevo.scrm.weixin.recommend.dto.RecommendContentDto;

import java.util.List;
import lombok.EqualsAndHashCode;

import lombok.Data;

@Data
@EqualsAndHashCode(callSuper = true)
public class RecommendDetailResp extends RecommendBaseDto {
    private List<RecommendContentDto> contentList;
}
