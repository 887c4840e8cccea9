package cn.mirevo.scrm.weixin.material.service;

import cn.mirevo.scrm.weixin.material.dto.req.AddCommonMaterialReq;
import cn.mirevo.scrm.weixin.material.dto.req.BatchAddImgMaterialReq;
import cn.mirevo.scrm.weixin.material.dto.req.DelMaterialReq;
import cn.mirevo.scrm.weixin.material.dto.req.MaterialListReq;
import cn.mirevo.scrm.weixin.material.dto.req.ModCommonMaterialReq;
import cn.mirevo.scrm.weixin.material.dto.resp.BatchAddImgMatResp;
import cn.mirevo.scrm.weixin.material.dto.resp.NormalMaterialListResp;
import cn.mirevo.scrm.weixin.material.dto.resp.TranscodeMaterialResp;

import java.util.List;

/**
 * Ordinary materials: create, edit, delete, list, transcode, and batch-add images.
 */
public interface NormalMaterialService {

    /**
     * 创建普通素材
     * @param req
     * @param userId
     * @return
     */
    Long addMaterial(AddCommonMaterialReq req, Long userId);

    /**
     * 修改普通素材
     * @param req
     * @param userId
     * @return
     */
    Long modMaterial(ModCommonMaterialReq req, Long userId);

    /**
     * 删除素材
     * @param req
     * @param userId
     */
    void delMaterial(DelMaterialReq req, Long userId);

    /**
     * Lists materials matching the request's filters for the user.
     */
    List<NormalMaterialListResp> list(MaterialListReq req, Long userId);

    /**
     * Id-based overload: fetches the given materials directly instead of filtering by a request.
     */
    List<NormalMaterialListResp> list(List<Long> ids, Long userId);

    /**
     * 转码
     * @param id 素材id
     * @return
     */
    TranscodeMaterialResp transcode(Long id);

    /**
     * 批量添加图片
     * @param req
     * @param userId
     * @return
     */
    BatchAddImgMatResp batchAddImage(BatchAddImgMaterialReq req, Long userId);
}
