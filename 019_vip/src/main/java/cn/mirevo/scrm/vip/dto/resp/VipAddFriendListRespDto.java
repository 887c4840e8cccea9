/*
 * Response row for one task: its name and number, creator, creation time, WeWork user names and
 * three counts.
 */
package cn.mirevo.scrm.vip.dto.resp;

import lombok.Data;

import java.util.Date;
import java.util.List;

@Data
public class VipAddFriendListRespDto {

    private String taskName;

    private List<String> weworkUserNameList;


    private Integer importTelCount;

    private Integer applyCount;

    private Integer successCount;

    private Date createTime;

    private String createName;

    private String taskNum;
}
