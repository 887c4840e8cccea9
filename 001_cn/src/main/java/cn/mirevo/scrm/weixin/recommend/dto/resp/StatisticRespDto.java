/*
 * Serializable statistics response: two int totals, which read 0 when unset, plus a list of
 * per-day StatisticDayDto entries.
 */
package cn.mirevo.scrm.weixin.recommend.dto.resp;

import cn.mirevo.scrm.weixin.recommend.dto.StatisticDayDto;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 统计信息返回参数
 */
@Data
public class StatisticRespDto implements Serializable {

    private int number;

    private int frequency;

    private List<StatisticDayDto> days;

}
