/*
 * Carries one landing-page visit report and checks it in place before use: validate rejects a
 * blank id, missing or unordered times, and percentages outside 0 to 100.
 */
package cn.mirevo.scrm.page.auth.dto;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class ReportDataDto implements Serializable {
    // 访问记录id
    private String id;
    // 营销中心id
    private Long bizId;
    // 访问开始时间
    private Date visitBeginTime;
    // 访问结束时间
    private Date visitEndTime;
    // 浏览比例
    private Integer finishPercent;

    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(id),"访问记录id不能为空");
        Preconditions.checkArgument(visitBeginTime != null,"访问开始时间不能为空");
        Preconditions.checkArgument(visitEndTime != null,"访问结束时间不能为空");
        // before is strict, so equal start and end times fail too.
        Preconditions.checkArgument(visitBeginTime.before(visitEndTime),"访问开始时间不能大于结束时间");
        // A missing percentage is written back as 0, so callers see the field filled after
        // validation.
        if (finishPercent == null) {
            finishPercent = 0;
        }
        Preconditions.checkArgument(finishPercent >= 0 && finishPercent <= 100,"浏览比例记录不能小于0或者大于100");
    }
}
