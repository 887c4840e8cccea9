/*
 * Serializable per-day statistic row of day, number and frequency ints; the no-arg constructor
 * leaves all three at zero.
 */
package cn.mirevo.scrm.weixin.recommend.dto;

import lombok.Data;

import java.io.Serializable;

@Data
public class StatisticDayDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private int day;
    private int number;
    private int frequency;

    public StatisticDayDto() {
    }

    public StatisticDayDto(int day,int number,int frequency){
        this.day = day;
        this.number = number;
        this.frequency = frequency;
    }

}
