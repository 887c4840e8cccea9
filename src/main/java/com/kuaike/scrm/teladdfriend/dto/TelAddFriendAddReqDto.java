package com.kuaike.scrm.teladdfriend.dto;

import com.kuaike.scrm.common.dto.addfriend.TelAndRemarkDto;
import java.util.Set;
import lombok.Data;

/**
 * Numbers for members to add as friends themselves (the normal, not hosted, way).
 */
@Data
public class TelAddFriendAddReqDto {

    private String taskNum;
    private String taskName;
    private Integer taskType;
    private Integer addType;
    private Integer isDistinct;
    private Set<String> weworkUserNums;
    private Set<TelAndRemarkDto> telAndRemarkDtos;
}
