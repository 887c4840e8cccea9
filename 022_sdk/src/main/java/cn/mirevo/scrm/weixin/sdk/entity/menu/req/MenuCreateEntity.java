/*
 * Request body for menu creation; its JSON shape is one field holding the list of buttons.
 */
package cn.mirevo.scrm.weixin.sdk.entity.menu.req;

import cn.mirevo.scrm.weixin.sdk.entity.menu.dto.MenuButton;

import java.util.List;

import lombok.Data;

/**
 * @Description 创建菜单保存的实体
 */
@Data
public class MenuCreateEntity {

    List<MenuButton> button;

}
