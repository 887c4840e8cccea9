/*
 * Holds the filters and paging for statistic queries over graphs, plus a helper that expands a day
 * range into yyyyMMdd day numbers.
 */
package cn.mirevo.scrm.weixin.recommend.dto.req;

import com.google.common.collect.Lists;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.common.utils.DateUtil;

import lombok.Data;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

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
     * Returns each day from beginDay to endDay inclusive as a yyyyMMdd integer, with beginDay
     * always first; if beginDay is after endDay, only beginDay is returned. For example, 20200228
     * to 20200301 gives 20200228, 20200229 and 20200301, because Calendar rolls over months and
     * leap days.
     */
    public static List<Integer> getDays(int beginDay, int endDay) {
        List<Integer> days = Lists.newArrayList();
        days.add(beginDay);
        if (beginDay == endDay) {
            return days;
        }
        Date beginDate = DateUtil.getStrToDate("yyyyMMdd", String.valueOf(beginDay));
        Date endDate = DateUtil.getStrToDate("yyyyMMdd", String.valueOf(endDay));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(beginDate.getTime());
        // Starts one day past beginDay, since that day is already in the list.
        c.add(Calendar.DATE, 1);
        while(true) {
            if (c.getTime().after(endDate)) {
                break;
            }
            days.add(Integer.parseInt(DateUtil.getStrByDateFormate(c.getTime(), "yyyyMMdd")));
            c.add(Calendar.DATE, 1);
        }
        return days;
    }

    public static void main(String[] args) {
        // Prints the seven days from 20200214 through 20200220.
        System.out.println(getDays(20200214, 20200220));
    }
}
