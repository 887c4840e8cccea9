/*
 * Carries a mass-message send request and checks it before use. validate runs the inherited
 * commonValidate only in strict mode and always runs baseValidate for accounts, scope and tag
 * relation. In strict mode with delayed sending, it first derives sendTime from a day choice and
 * an HH:mm string, then checks sendWay, materialType and the material id or text content.
 * SendScope and TagRelation map the stored integer codes to constants through lookup maps and
 * return null for unknown codes.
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
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
@Slf4j
public class MassMessageSendCondition extends BaseParameterDto {
    /**
     * id
     */
    private Long id;

    /**
     * 公众号
     */
    private List<String> appIds;

    /**
     * 发送范围,0:部分可见,-1:排除可见,1:全部
     *
     * @see SendScope
     */
    private Integer sendScope = 1;

    /**
     * 企业标签
     */
    private List<String> tagIds;

    /**
     * 区域
     */
    private List<IdAndNameDto> areaInfo;

    /**
     * 性别
     */
    private Integer sex;

    /**
     * 标签特性, 0-满足所有, 1-满足任一
     *
     * @see TagRelation
     */
    private Integer tagRelation;

    /**
     * 发送方式
     *
     * @see SendWay
     */
    private Integer sendWay = 1;

    /**
     * 具体发送时间
     */
    private Date sendTime;

    /**
     * 发送时间类型, 2-次日, 其余为当天
     */
    private Integer sendDateType;

    /**
     * 具体时间-HH:mm格式
     */
    private String sendTimeStr;

    /**
     * 素材类型：<br>
     * text（文本消息）<br>
     * lead（微信落地页）<br>
     * news（新闻）<br>
     * voice（语音）<br>
     * image（图片）<br>
     * video（视频）<br>
     * fission（裂变）<br>
     */
    private String materialType;

    /**
     * 素材类型对应的素材id，文本化群发内容直接发送content。<br>
     * 文本传null或-1。<br>
     * ps：小于等于0都是无意义的id，大于0的才生效
     */
    private Long materialId = 0L;


    /**
     * 企业标签信息
     */
    private List<WeworkTagDto> tags;

    /**
     * 分页参数
     */
    private PageDto pageDto;

    /**
     * 群发文本内容
     */
    private String content;


    /**
     * In non-strict mode neither commonValidate nor the delayed-time block runs, so sendTime may
     * stay null; the sendWay, materialType and material checks below apply in both modes.
     */
    public void validate(boolean strictCheck) {
        if (strictCheck) {
            this.commonValidate();
        }
        this.baseValidate();
        // When strictCheck is true, sendWay is unboxed here, so it must be non-null; the field
        // defaults to 1.
        if (strictCheck && sendWay.intValue() == SendWay.DELAY.getValue()) {
            // 延迟发送：判断发送时间是否可用
            if (null != sendDateType && StringUtils.isNotBlank(sendTimeStr)) {
                // 发送日期的基准时间，次日则往后推一天
                LocalDateTime baseTime = LocalDateTime.now();
                // Only code 2 moves the base date to tomorrow; null is excluded above, and any
                // other value keeps today.
                if (sendDateType.intValue() == 2) {
                    baseTime = baseTime.plusDays(1);
                }
                String dateStr = DateTimeFormatter.ofPattern("yyyy-MM-dd").format(baseTime);
                // The date and time are joined without a separator, so a day formatted as
                // yyyy-MM-dd followed by "09:30" becomes yyyy-MM-dd09:30, which is why the parse
                // pattern below has no space between dd and HH.
                String dateTimeStr = dateStr + this.sendTimeStr;
                // The pattern is parsed in the JVM default time zone, and the result overwrites
                // any sendTime the caller supplied.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-ddHH:mm", Locale.getDefault());
                try {
                    this.sendTime = sdf.parse(dateTimeStr);
                } catch (ParseException e) {
                  // A parse failure is logged and rejects the request, so no stale or null
                  // sendTime is accepted.
                  log.error("解析发送时间失败, dateTimeStr={}", dateTimeStr, e);
                  throw new IllegalArgumentException("sendTimeStr is error", e);
                }
            } else {
                // Without both a day type and a time string, the caller must supply sendTime
                // directly.
                Preconditions.checkArgument(sendTime != null, "sendTime is null");
            }
        }
        Preconditions.checkArgument(SendWay.getByValue(sendWay) != null, "sendWay is error");
        // The match is case-sensitive, and a null or unlisted materialType fails here, which keeps
        // the equalsIgnoreCase call below from being invoked on null.
        Preconditions.checkArgument(Lists.newArrayList("text",
                "lead",
                "news",
                "voice",
                "image",
                "video",
                "fission").contains(materialType), "materialType is error");

        // A text message with no usable material id (null or at most 0) must carry content. Every
        // other case only needs a non-null materialId, so for example an image with the default id
        // 0 passes this check.
        if (materialType.equalsIgnoreCase("text") && (materialId == null || materialId <= 0)) {
            Preconditions.checkArgument(StringUtils.isNotBlank(content), "文本群发输入内容不能为空");
        } else {
            Preconditions.checkArgument(materialId != null, "materialId is blank");
        }
    }

    /**
     * Runs in both validate modes. Only non-empty appIds and non-null sendScope and tagRelation
     * codes that exist in the enums below pass, so tagRelation 2 or null is rejected.
     */
    public void baseValidate() {
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(appIds), "appIds are empty");
        Preconditions.checkArgument(sendScope != null, "sendScope is null");
        Preconditions.checkArgument(SendScope.getByValue(sendScope) != null, "sendScope is error");
        Preconditions.checkArgument(TagRelation.getByValue(tagRelation) != null, "tagRelation is null");
    }

    /**
     * The codes are 0 partial, -1 exclude and 1 all; the sendScope field defaults to 1.
     */
    public enum SendScope {
        PART(0),
        EXCLUDE(-1),
        ALL(1);
        private final Integer value;
        /**
         * The map is built once from all constants. Collectors.toMap throws on a duplicate key, so
         * each code must stay distinct.
         */
        private static final Map<Integer, SendScope> CACHE = Arrays.stream(SendScope.values())
                .collect(Collectors.toMap(SendScope::getValue, Function.identity()));

        SendScope(Integer value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null both for a null code and for a code with no constant, such as 2;
         * baseValidate treats either as invalid.
         */
        public static SendScope getByValue(Integer value) {
            if (null == value) {
                return null;
            }
            return CACHE.get(value);
        }
    }

    public enum TagRelation {
        AND(0),
        OR(1);
        private final Integer value;
        /**
         * Uses the same code-to-constant lookup as SendScope: 0 means all tags must match, 1 means
         * any tag.
         */
        private static final Map<Integer, TagRelation> CACHE = Arrays.stream(TagRelation.values())
                .collect(Collectors.toMap(TagRelation::getValue, Function.identity()));

        TagRelation(Integer value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Null and unknown codes both give null, which baseValidate rejects.
         */
        public static TagRelation getByValue(Integer value) {
            if (null == value) {
                return null;
            }
            return CACHE.get(value);
        }
    }
}
