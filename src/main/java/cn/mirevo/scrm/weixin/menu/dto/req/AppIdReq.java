package cn.mirevo.scrm.weixin.menu.dto.req;

import com.google.common.base.Preconditions;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

/**
 * An account and the operator acting on it.
 */
@Data
public class AppIdReq {

    private String appId;

    private Long operatorId;

    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(appId), "appId can not be null or empty");
    }
}
