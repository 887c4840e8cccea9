/*
 * Holds the input for a tag fix: biz and corp ids, target user ids, and tag ids to remove and add.
 */
package cn.mirevo.scrm.initData.dto;

import java.util.List;

import lombok.Data;

@Data
public class FixTagParams {
    private Long bizId;
    private String corpId;
    private List<String> weworkUserIds;
    private List<String> removeTagIds;
    private List<String> addTagIds;
}
