package cn.mirevo.scrm.weixin.menu.service;

import com.kuaike.scrm.dal.official.base.entity.OfficialMenu;

/**
 * Stores one menu content string per app id. Delete only flags rows as deleted, and reads see only
 * rows whose delete flag is 0.
 */
public interface OfficialMenuService {

    /**
     * 插入官微菜单
     */
    void insert(String appId, String content, Long creatorId);

    /**
     * 插入或更新
     */
    void insertOrUpdate(String appId, String content, Long operatorId);

    /**
     * 更新菜单数据
     */
    void update(String appId, String oldContent, String content, Long operatorId);

    /**
     * 刪除菜单数据
     * @param appId app id
     */
    void delete(String appId, Long operatorId);

    /**
     * 查询菜单数据
     * @param appId app id
     * @return 菜单数据
     */
    String content(String appId);

    /**
     * 查询菜单数据
     * @param appId app id
     * @return 菜单数据
     */
    OfficialMenu queryMenu(Long bizId, String appId);

}
