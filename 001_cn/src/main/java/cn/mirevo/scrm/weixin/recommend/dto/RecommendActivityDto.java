/*
 * Carries one activity-recommendation request: business, corp, graph, activity and operation ids,
 * the behavior and exposure-point config ids, and a string context map. Accessors are
 * hand-written, while Lombok supplies equals, hashCode and toString over all fields, so requests
 * with equal field values compare equal; validate reports whether the required ids are set.
 */
package cn.mirevo.scrm.weixin.recommend.dto;

import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.Map;

/**
 * 活动推荐
 */
@EqualsAndHashCode
@ToString
public class RecommendActivityDto {
    private Long bizId;
    private String corpId;
    private Long graphId;
    private Long activityId;
    private Long opId;  // 操作id
    private Integer behaviorConfId; // 行为配置id
    private Integer opConfId;   // 露出点配置id
    private Map<String, String> context; // 上下文信息
    /**
     * Only bizId, graphId, opId and opConfId are checked; corpId, activityId, behaviorConfId and
     * context may be null, e.g. a request with just those four ids set returns true.
     */
    public boolean validate() {
        return bizId != null && graphId != null && opId != null && opConfId != null;
    }

    public Long getBizId() {
        return this.bizId;
    }

    public String getCorpId() {
        return this.corpId;
    }

    public Long getGraphId() {
        return this.graphId;
    }

    public Long getActivityId() {
        return this.activityId;
    }

    public Long getOpId() {
        return this.opId;
    }

    public Integer getBehaviorConfId() {
        return this.behaviorConfId;
    }

    public Integer getOpConfId() {
        return this.opConfId;
    }

    public Map<String, String> getContext() {
        return this.context;
    }

    public void setBizId(final Long bizId) {
        this.bizId = bizId;
    }

    public void setCorpId(final String corpId) {
        this.corpId = corpId;
    }

    public void setGraphId(final Long graphId) {
        this.graphId = graphId;
    }

    public void setActivityId(final Long activityId) {
        this.activityId = activityId;
    }

    public void setOpId(final Long opId) {
        this.opId = opId;
    }

    public void setBehaviorConfId(final Integer behaviorConfId) {
        this.behaviorConfId = behaviorConfId;
    }

    public void setOpConfId(final Integer opConfId) {
        this.opConfId = opConfId;
    }

    /**
     * Keeps the caller's map reference as is, so later changes to that map show through here.
     */
    public void setContext(final Map<String, String> context) {
        this.context = context;
    }

}
