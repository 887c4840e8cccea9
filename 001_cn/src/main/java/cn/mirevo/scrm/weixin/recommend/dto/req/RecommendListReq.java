/*
 * Lombok data holder for a paged list query by app id and text.
 */
package cn.mirevo.scrm.weixin.recommend.dto.req;

import com.kuaike.common.sqlbuilder.dto.PageDto;

@lombok.Data
public class RecommendListReq {

    private String appId;
    private String query;
    private PageDto pageDto;
}
