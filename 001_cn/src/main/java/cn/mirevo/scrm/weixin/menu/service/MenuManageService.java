/*
 * Declares the per-app menu operations: creating a menu from a CreateMenuReq, and reading,
 * deleting, transferring and flattening menus, each keyed by an AppIdReq.
 */
package cn.mirevo.scrm.weixin.menu.service;

import cn.mirevo.scrm.weixin.menu.dto.req.AppIdReq;
import cn.mirevo.scrm.weixin.menu.dto.req.CreateMenuReq;
import cn.mirevo.scrm.weixin.sdk.entity.menu.dto.MenuInfo;
import cn.mirevo.scrm.weixin.sdk.entity.menu.resp.CustomizedMenuConfResp;

import java.util.List;

public interface MenuManageService {

    /**
     * 创建菜单
     */
    void createMenu(CreateMenuReq req);

    /**
     * 查询自定义菜单
     */
    CustomizedMenuConfResp getAllMenu(AppIdReq req);

    /**
     * 删除自定义菜单
     */
    String deleteMenu(AppIdReq req);

    void transferMenu(AppIdReq req);

    List<MenuInfo> flatAllEventMenu(AppIdReq req);

}
