package cn.mirevo.scrm.weixin.material.service;

import cn.mirevo.scrm.weixin.material.dto.req.AddMaterialGroupReq;
import cn.mirevo.scrm.weixin.material.dto.req.DelMaterialGroupReq;
import cn.mirevo.scrm.weixin.material.dto.req.ModMaterialGroupReq;
import cn.mirevo.scrm.weixin.material.dto.resp.MaterialGroupResp;

import java.util.List;

/**
 * Manages material groups. Every operation takes the id of the acting user, and groupTree returns
 * the groups nested as a tree rather than as a flat list.
 */
public interface MaterialGroupService {

    /**
     * 分组树
     * @param userId
     * @return
     */
    List<MaterialGroupResp> groupTree(Long userId);

    /**
     * 新增分组
     * @param req
     * @param userId
     * @return
     */
    Long addMaterialGroup(AddMaterialGroupReq req, Long userId);
    /**
     * 修改分组
     * @param req
     * @param userId
     */
    void modMaterialGroup(ModMaterialGroupReq req, Long userId);

    /**
     * 删除分组
     * @param req
     * @param userId
     */
    void delMaterialGroup(DelMaterialGroupReq req, Long userId);
}
