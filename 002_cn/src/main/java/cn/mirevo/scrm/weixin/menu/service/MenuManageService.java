/*
 * Declares the menu operations for an official account, each keyed by an app id request: creating
 * a menu, reading its full configuration, deleting it, transferring it, and listing every menu
 * that carries an event.
 */
package cn.mirevo.scrm.weixin.menu.service;

import cn.mirevo.scrm.weixin.menu.dto.req.AppIdReq;
import cn.mirevo.scrm.weixin.menu.dto.req.CreateMenuReq;
import cn.mirevo.scrm.weixin.sdk.entity.menu.dto.MenuInfo;
import cn.mirevo.scrm.weixin.sdk.entity.menu.resp.CustomizedMenuConfResp;

import java.util.List;

public interface MenuManageService {

    void createMenu(CreateMenuReq createMenuReq);

    CustomizedMenuConfResp getAllMenu(AppIdReq appIdReq) throws Exception;

    String deleteMenu(AppIdReq appIdReq);

    void transferMenu(AppIdReq appIdReq);

    /**
     * 返回所有带事件的菜单
     */
    List<MenuInfo> flatAllEventMenu(AppIdReq appIdReq) throws Exception;

}
