/*
 * Holds a fan's display fields and the time of their latest activity, and orders fans newest
 * first. main builds four samples, sorts them and prints them to show that order.
 */
package cn.mirevo.scrm.weixin.message.dto;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class FansSimpleDto implements Comparable<FansSimpleDto> {

    String nickName;

    String noteName;

    String headImgUrl;

    String openId;

    String appId;

    String appName;

    Date latestTime;

    @Override
    public int compareTo(FansSimpleDto o) {
        if (latestTime == null && o.latestTime == null) {
            return 0;
        }
        if (latestTime == null && o.latestTime != null) {
            return 1;
        }
        if (latestTime != null && o.latestTime == null) {
            return -1;
        }
        return -(latestTime.compareTo(o.latestTime));
    }

    public static void main(String[] args) {
        List<FansSimpleDto> list = Lists.newArrayList();
        FansSimpleDto dto1 = new FansSimpleDto();
        dto1.setAppName("张三");
        dto1.setLatestTime(new Date(1560429303000L));
        list.add(dto1);

        FansSimpleDto dto2 = new FansSimpleDto();
        dto2.setAppName("李四");
        dto2.setLatestTime(new Date(1560430887000L));
        list.add(dto2);

        FansSimpleDto dto3 = new FansSimpleDto();
        dto3.setAppName("王五");
        dto3.setLatestTime(new Date(1560429904000L));
        list.add(dto3);

        FansSimpleDto dto4 = new FansSimpleDto();
        dto4.setAppName("赵六11");
        dto4.setLatestTime(new Date(1560343518000L));
        list.add(dto4);

        // sorted() uses compareTo. The millisecond values rank dto2 > dto3 > dto1 > dto4, so they
        // print in that order, each through the Lombok-generated toString.
        list = list.stream().sorted().collect(Collectors.toList());
        list.forEach(a -> {
            System.out.println(a);
        });
    }
}
