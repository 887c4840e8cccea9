/*
 * Holds one phase of an activity's progress for export: the raw phase, status and reward flags sit
 * beside their display strings. dynamicValue renders the phase as a Chinese numeral, such as 3 as
 * 三 or 12 as 十二. Each described field's label carries a %s placeholder.
 */
package cn.mirevo.scrm.weixin.activity.dto.resp;

import cn.mirevo.scrm.weixin.common.functions.DynamicExport;
import cn.mirevo.scrm.weixin.common.functions.ListObjExportable;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.kuaike.common.annotation.FieldDesc;

import lombok.Data;

import java.util.LinkedList;
import java.util.Map;

@Data
public class OfficialActiPhaseInfo implements DynamicExport, ListObjExportable {
    /**
     * Digit numerals plus the place units 10 and 100; there is no key for any unit beyond
     * hundreds.
     */
    private static final Map<Integer, String> numberMap = Maps.newHashMap();
    static {
        numberMap.put(1, "一");
        numberMap.put(2, "二");
        numberMap.put(3, "三");
        numberMap.put(4, "四");
        numberMap.put(5, "五");
        numberMap.put(6, "六");
        numberMap.put(7, "七");
        numberMap.put(8, "八");
        numberMap.put(9, "九");
        numberMap.put(10, "十");
        numberMap.put(100, "百");
    }
    private Integer phase;
    @FieldDesc(desc = "%s阶扫码关注人数/目标值")
    private String amountStr;
    private Integer status;
    @FieldDesc(desc = "%s阶任务状态")
    private String statusDesc;
    private Integer hasReward;
    @FieldDesc(desc = "%s阶任务有无奖励")
    private String hasRewardDesc;

    @Override
    public String dynamicValue() {
        // 只支持99阶
        String result = "";
        if (phase == null) {
            return result;
        }
        // Null, zero, negative or above 999 gives an empty string; this range keeps every place
        // unit looked up at 10 or 100, the units numberMap holds.
        if (phase <= 0 || phase > 999) {
            return result;
        }
        LinkedList<String> list = Lists.newLinkedList();
        int temp = phase;
        // i is the place unit of the next higher digit, added only while some higher digits
        // remain.
        int i = 10;
        while (temp > 0) {
            int t = temp % 10;
            // A zero digit adds no numeral, so 20 gives 二十; a zero between digits reads 零, so 105 gives 一百零五.
            if (t > 0) {
                list.addFirst(numberMap.get(t));
            } else if (!list.isEmpty()){
                list.removeFirst();
                if (!list.isEmpty()) {
                    list.addFirst("零");
                }
            }
            temp = temp / 10;
            if(temp > 0) {
                list.addFirst(numberMap.get(i));
            }
            i = i * 10;
        }
        result = Joiner.on("").join(list);
        // A leading 一十 reads as 十, so 12 gives 十二, while 110 keeps its inner 一十 as 一百一十.
        if(result.startsWith("一十")) {
            result = result.substring(1);
        }
        return result;
    }
}
