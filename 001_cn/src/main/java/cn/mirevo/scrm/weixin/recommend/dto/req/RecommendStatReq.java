/*
 * Request for recommendation statistics, holding an id, a behavior type, a day range, query text
 * and paging.
 */
package cn.mirevo.scrm.weixin.recommend.dto.req;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import lombok.Data;

@Data
public class RecommendStatReq {
    private Long id;
    /**
     * 链路的行为类型
     */
    private Integer behaviorType;
    private Integer beginDay;
    private Integer endDay;
    private String query;
    private PageDto pageDto;
}
