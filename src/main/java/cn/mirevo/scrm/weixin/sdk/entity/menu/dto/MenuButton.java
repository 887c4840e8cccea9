package cn.mirevo.scrm.weixin.sdk.entity.menu.dto;

import lombok.Data;

/**
 * 自定义菜单按钮
 */
@Data
public class MenuButton implements java.io.Serializable {
}
