/*
 * Holds a deletion task's counts by state, a cancel flag with its text form, user names, creator
 * and two times; Lombok @Data generates the accessors.
 */
package cn.mirevo.scrm.vip.dto.resp;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

import lombok.Data;

@Data
public class VipDelFriendTaskRespDto {
    private String id;
    /**
     * Counts start at zero, so counts never set read as 0 rather than null.
     */
    private Integer notStartCount = NumberUtils.INTEGER_ZERO;
    private Integer ongoingCount = NumberUtils.INTEGER_ZERO;
    private Integer successCount = NumberUtils.INTEGER_ZERO;
    private Integer failCount = NumberUtils.INTEGER_ZERO;
    private Integer isCanceled;
    private String isCanceledStr;
    private List<String> weworkUserNameList;
    private String createName;
    private Date createTime;
    private Date expectDelTime;
}
