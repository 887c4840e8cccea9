/*
 * Operations on image-text (news) materials: listing, creating, editing, deleting, viewing detail,
 * previewing and listing child items, with every method taking the acting user's id.
 */
package cn.mirevo.scrm.weixin.material.service;

import cn.mirevo.scrm.weixin.material.dto.NewsMaterialDto;
import cn.mirevo.scrm.weixin.material.dto.req.AddNewsMaterialReq;
import cn.mirevo.scrm.weixin.material.dto.req.DelMaterialReq;
import cn.mirevo.scrm.weixin.material.dto.req.MaterialListReq;
import cn.mirevo.scrm.weixin.material.dto.req.ModNewsMaterialReq;
import cn.mirevo.scrm.weixin.material.dto.resp.ChildNewsMaterialResp;
import cn.mirevo.scrm.weixin.material.dto.resp.NewsMaterialListResp;
import cn.mirevo.scrm.weixin.material.dto.resp.NewsMaterialResp;

import java.util.List;

public interface NewsMaterialService {
    /**
     * 素材列表
     * @param req
     * @param userId
     * @return
     */
    List<NewsMaterialListResp> list(MaterialListReq req, Long userId);

    /**
     * 新增创建图文素材
     * @param req
     * @param userId
     * @return
     */
    Long addNews(AddNewsMaterialReq req, Long userId);

    void modNews(ModNewsMaterialReq req, Long userId);

    void delNews(DelMaterialReq req, Long userId);

    NewsMaterialResp detail(Long id, Long userId);

    /**
     * Builds a preview DTO for one material, with showType selecting how it is shown.
     */
    NewsMaterialDto preview(Long id, int showType, Long userId);

    /**
     * Lists child items using the same request type as the top-level list.
     */
    List<ChildNewsMaterialResp> childList(MaterialListReq req, Long userId);
}
