/*
 * One row of the conversation list for a chat with a single user. Its natural order puts higher
 * status first and, within equal status, newer latestTime first, so a plain sort gives the display
 * order. main builds four sample rows and prints their sorted order.
 */
package cn.mirevo.scrm.weixin.message.dto.resp;

import com.google.common.collect.Lists;
import com.kuaike.common.utils.DateUtil;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class ConversationListRespDto implements Comparable<ConversationListRespDto> {
    /**
     * 应用appId
     */
    private String appId;
    /**
     * 应用名称
     */
    private String appName;
    /**
     * openId
     */
    private String openId;
    /**
     * 昵称
     */
    private String nickName;
    /**
     * 备注
     */
    private String noteName;
    /**
     * 头像图片
     */
    private String headImgUrl;
    /**
     * 最新消息
     */
    private String latestMsg;
    /**
     * 最新聊天时间
     */
    private Date latestTime;
    /**
     * 会话状态
     */
    private Integer status;
    /**
     * 是否有未读会话
     */
    private int havaNewMsg;
    /**
     * 会话过期时间
     */
    private Date expireTime;

    /**
     * 按状态降序，状态相同时按最新聊天时间降序
     */
    @Override
    public int compareTo(ConversationListRespDto o) {
        // Both status values are unboxed here, so a null status on either side throws
        // NullPointerException. The larger value returns -1, which makes the order descending.
        if (this.status > o.status) {
            return -1;
        } else if (this.status < o.status) {
            return 1;
        }
        // Reached only when status is equal. A null latestTime throws here, and the newer time
        // returns -1 so it sorts earlier.
        if (this.latestTime.after(o.latestTime)) {
            return -1;
        } else if (this.latestTime.before(o.latestTime)) {
            return 1;
        }
        // Equal status and time give 0, and a stable sort then keeps the rows in insertion order.
        return 0;
    }
    public static void main(String[] args) {
        List<ConversationListRespDto> list = Lists.newArrayList();
        ConversationListRespDto dto1 = new ConversationListRespDto();
        dto1.setAppName("dto1");
        dto1.setLatestTime(DateUtil.getDateByStr("2019-11-02"));
        dto1.setStatus(0);
        list.add(dto1);

        ConversationListRespDto dto2 = new ConversationListRespDto();
        dto2.setAppName("dto2");
        dto2.setLatestTime(DateUtil.getDateByStr("2019-05-22"));
        dto2.setStatus(0);
        list.add(dto2);

        ConversationListRespDto dto3 = new ConversationListRespDto();
        dto3.setAppName("dto3");
        dto3.setLatestTime(DateUtil.getDateByStr("2015-01-02"));
        dto3.setStatus(1);
        list.add(dto3);


        ConversationListRespDto dto4 = new ConversationListRespDto();
        dto4.setAppName("dto4");
        dto4.setLatestTime(DateUtil.getDateByStr("2019-06-10"));
        dto4.setStatus(1);
        list.add(dto4);

        // Status 1 rows come first, newer before older, then the status 0 rows the same way, so
        // this prints dto4, dto3, dto1, dto2.
        list = list.stream()
                .sorted()
                .collect(Collectors.toList());

        list.forEach(a-> System.out.println(a.getAppName()));
    }
}
