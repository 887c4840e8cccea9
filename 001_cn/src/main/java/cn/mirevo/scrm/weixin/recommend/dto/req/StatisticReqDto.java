/*
 * Carries statistics filters (business id, one or many graph ids, a day range, behavior config,
 * object, fuzzy-match map, status, paging) and expands a day range into its days.
 */
package cn.mirevo.scrm.weixin.recommend.dto.req;

import com.google.common.collect.Lists;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.common.utils.DateUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class StatisticReqDto implements Serializable {
    private String bizId;
    private Long graphId;
    private List<Long> graphIds;
    private int beginDay;
    private int endDay;
    private Integer behaviorConfId;
    private String objectId;
    private Map<String, String> fuzzyMatchContext;
    private Integer opStatus;
    private PageDto pageDto;

    /**
     * Returns each day from beginDay through endDay inclusive, as yyyyMMdd integers, with beginDay
     * always first; when endDay precedes beginDay the loop never runs, so only beginDay comes
     * back.
     */
    public static List<Integer> getDays(int beginDay, int endDay){
        List<Integer> days = Lists.newArrayList();
        days.add(beginDay);
        if (beginDay == endDay){
            return days;
        }
        Date beginDate = DateUtil.getStrToDate("yyyyMMdd",String.valueOf(beginDay));
        Date endDate = DateUtil.getStrToDate("yyyyMMdd",String.valueOf(endDay));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(beginDate.getTime());
        // Starts one day after beginDay because it is already listed; Calendar carries month and
        // year rollover, so adjacent days give two entries.
        c.add(Calendar.DATE,1);
        while (!c.getTime().after(endDate)){
            days.add(Integer.parseInt(DateUtil.getStrByDateFormate(c.getTime(),"yyyyMMdd")));
            c.add(Calendar.DATE,1);
        }
        return days;
    }
}
