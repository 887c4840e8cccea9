package com.kuaike.scrm.common.service.dto.req;

import lombok.Data;

/**
 * The params (JSON) of a follow record: what the employee noted.
 */
@Data
public class FollowRecordParamReqDto {

    private FollowInfo followInfo;

    @Data
    public static class FollowInfo {

        private String remark;
    }
}
