/*
 * Response for the menu configuration query, carrying the error fields inherited from ErrorCode
 * plus a menu-open flag and menu details.
 */
package cn.mirevo.scrm.weixin.sdk.entity.menu.resp;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 腾讯-自定义菜单配置 Response
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CustomizedMenuConfResp extends ErrorCode {
    private static final long serialVersionUID = -814267437135702914L;

    /**
     * 菜单是否开启
     */
    @JsonProperty("is_menu_open")
    Integer isMenuOpen;

    @JsonProperty("selfmenu_info")
    SelfMenuInfo selfMenuInfo;
}
