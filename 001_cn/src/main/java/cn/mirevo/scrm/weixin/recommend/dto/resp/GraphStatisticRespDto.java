/*
 * Per-graph statistic pairing a graph id with two int counts, number and frequency.
 */
package cn.mirevo.scrm.weixin.recommend.dto.resp;

import lombok.Data;

@Data
public class GraphStatisticRespDto {
    private Long graphId;
    private int number;
    private int frequency;
}
