/*
 * The menu as WeChat reports it: a list of top-level MenuButtonConf entries under the button key.
 */
package cn.mirevo.scrm.weixin.sdk.entity.menu.resp;

import cn.mirevo.scrm.weixin.sdk.entity.menu.dto.MenuButtonConf;

import java.util.List;

import lombok.Data;

/**
 * 自定义菜单配置
 */
@Data
public class SelfMenuInfo implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private List<MenuButtonConf> button;
}
