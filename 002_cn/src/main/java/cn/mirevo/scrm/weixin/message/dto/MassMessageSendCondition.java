/*
 * Carries a mass-send request (target accounts, fan scope, tag filters, timing and material) and
 * checks it before sending. validate runs the inherited commonValidate only in strict mode but
 * always runs baseValidate. In strict mode a delayed send also gets its sendTime derived from a
 * day choice and an HH:mm string. It then checks sendWay and the material fields. The two nested
 * enums turn stored integer codes into scope and tag-relation values through static lookup maps.
 */
package cn.mirevo.scrm.weixin.message.dto;

import cn.mirevo.scrm.weixin.enums.message.SendWay;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.BaseParameterDto;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.kuaike.common.dto.resp.IdAndNameDto;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.dal.weworkTag.WeworkTagDto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 群发策略
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MassMessageSendCondition extends BaseParameterDto {

    private Long id;

    /**
     * 公众号
     */
    private List<String> appIds;
    /**
     * 0-指定，1-全部
     */
    private Integer sendScope = 1;
    /**
     * 标签群组id列表
     */
    private List<String> tagIds;
    /**
     * 选择区域
     */
    private List<IdAndNameDto> areaInfo;
    /**
     * 性别筛选 1-男 2-女
     */
    private Integer sex;

    /**
     * 标签关系  0-And 1-Or
     */
    private Integer tagRelation;
    /**
     * 发送时机  1-即时发送 2-定时发送
     */
    private Integer sendWay = 1;
    /**
     * 发送时间
     */
    private Date sendTime;

    /**
     * 定时发送的时间 1-今天 2- 明天
     */
    private Integer sendDateType;
    /**
     * 定时发送的时间
     */
    private String sendTimeStr;

    /**
     * 素材类型  text image
     */
    private String materialType;

    /**
     * 素材id
     */
    private Long materialId = 0L;

    private List<WeworkTagDto> tags;

    private PageDto pageDto;

    /**
     * 文本群发输入内容
     */
    private String content;

    /**
     * strictCheck controls only commonValidate and the delayed-send time handling; the base,
     * sendWay and material checks run either way.
     */
    public void validate(boolean strictCheck) {
        if (strictCheck) {
            commonValidate();
        }
        baseValidate();
        // 定时群发需要校验发送时间
        if (strictCheck && sendWay.intValue() == SendWay.DELAY.getValue()) {
            // When both the day type and the time string are given, the computed time replaces any
            // sendTime the caller set.
            if (sendDateType != null && StringUtils.isNotBlank(sendTimeStr)) {
                LocalDateTime baseTime = LocalDateTime.now();
                // Any sendDateType other than 2 means today.
                if (sendDateType == 2) {
                    baseTime = baseTime.plusDays(1);
                }
                String dateStr = DateTimeFormatter.ofPattern("yyyy-MM-dd").format(baseTime);
                // The date and time are joined with no separator to match the parse pattern, for
                // example tomorrow's date text followed directly by "09:30".
                String dateTimeStr = dateStr+sendTimeStr;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-ddHH:mm");
                try {
                    // The string is parsed in the default time zone, and a parse failure becomes
                    // an IllegalArgumentException.
                    sendTime = sdf.parse(dateTimeStr);
                } catch (ParseException e) {
                    // If parsing fails, validation fails.
                    throw new IllegalArgumentException("sendTimeStr is error", e);
                }
            }
            else {
                // Without both the day type and the time string, a delayed send must already carry
                // a sendTime.
                Preconditions.checkArgument(sendTime != null, "sendTime is null");
            }
        }
        Preconditions.checkArgument(SendWay.getByValue(sendWay) != null, "sendWay is error");
        // Only these seven exact lowercase strings pass. A null materialType fails here, so the
        // equalsIgnoreCase call below never sees null.
        Preconditions.checkArgument(Lists.newArrayList("text", "lead", "news", "voice", "image", "video", "fission").contains(materialType), "materialType is error");

        //文本群发，素材id为空时，文字不能为空
        if (materialType.equalsIgnoreCase("text") && (materialId == null || materialId <= 0)) {
            // Text with no positive material id must carry its own non-blank content.
            Preconditions.checkArgument(StringUtils.isNotBlank(content), "文本群发输入内容不能为空");
        } else {
            // Every other case only needs a non-null id, so "image" with the default 0 still
            // passes.
            Preconditions.checkArgument(materialId != null, "materialId is blank");
        }
    }

    /**
     * tagRelation must be 0 or 1 even when the scope is ALL, because a null value fails the
     * lookup. sendScope must be 0, -1 or 1.
     */
    public void baseValidate() {
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(appIds), "appIds are empty");
        Preconditions.checkArgument(sendScope != null, "sendScope is null");
        Preconditions.checkArgument(SendScope.getByValue(sendScope) != null, "sendScope is error");
        Preconditions.checkArgument(TagRelation.getByValue(tagRelation) != null, "tagRelation is null");
    }

    /**
     * Maps the stored codes 0 and 1 to AND and OR tag matching.
     */
    public enum TagRelation {
        AND(0),
        OR(1);

        private Integer value;
        /**
         * The map is built once from values(); Collectors.toMap would throw if two constants
         * shared a value.
         */
        private static Map<Integer, TagRelation> map = Arrays.stream(TagRelation.values()).collect(Collectors.toMap(a -> a.getValue(), Function.identity()));

        TagRelation(Integer value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Both a null code and an unknown code return null, and the validators treat that as
         * invalid.
         */
        public static TagRelation getByValue(Integer value) {
            if (value == null) {
                return null;
            }
            return map.get(value);
        }

    }

    /**
     * 发送范围  0-部分粉丝{可选标签群组};1-全部粉丝；-1-排除部分粉丝{可选标签群组}
     */
    public enum SendScope {

        PART(0),
        EXCLUDE(-1),
        ALL(1);
        private Integer value;
        private static Map<Integer, SendScope> map = Arrays.stream(SendScope.values()).collect(Collectors.toMap(a -> a.getValue(), Function.identity()));

        SendScope(Integer value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The same lookup as TagRelation: a null code or any value other than 0, -1 or 1 yields
         * null.
         */
        public static SendScope getByValue(Integer value) {
            if (value == null) {
                return null;
            }
            return map.get(value);
        }

    }

}
