package cn.mirevo.scrm.weixin.sdk.entity.menu.dto;

import java.util.List;

import lombok.Data;

/**
 * The sub-buttons of a menu button as WeChat reports them.
 */
@Data
public class SubButtonConf implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private List<MenuButtonConf> list;
}
