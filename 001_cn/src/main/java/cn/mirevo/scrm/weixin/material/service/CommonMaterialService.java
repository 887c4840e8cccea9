package cn.mirevo.scrm.weixin.material.service;

import cn.mirevo.scrm.weixin.material.dto.req.MaterialCommonDtoReq;
import cn.mirevo.scrm.weixin.material.dto.resp.NormalMaterialListResp;
import cn.mirevo.scrm.weixin.material.dto.resp.SimpleMaterialRespDto;
import cn.mirevo.scrm.weixin.message.dto.MsgData;
import cn.mirevo.scrm.weixin.sdk.enums.WxMsgType;

import com.kuaike.scrm.dal.official.material.dto.MaterialResultDto;
import com.kuaike.scrm.dal.official.material.dto.OfficialNewsDto;
import com.kuaike.scrm.dal.official.material.entity.OfficialMaterial;
import com.kuaike.scrm.dal.official.material.entity.OfficialMaterialFile;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @description 公共素材服务
 */
public interface CommonMaterialService {

    /**
     * 批量移动到自定义分组
     *
     * @param materials 素材id
     * @param groupId   分组id
     */
    void moveGroup(List<Long> materials, Long groupId, Long userId);

    /**
     * 获取media和文件信息
     *
     * @param mediaIds mediaId集合
     * @return key = mediaId
     */
    Map<String, OfficialMaterialFile> getMaterialFileInfo(Set<String> mediaIds);

    /**
     * 批量获取简易版素材
     *
     * @param ids
     * @return
     */
    List<SimpleMaterialRespDto> getMaterialSimpleList(Set<Long> ids);

    /**
     * 获取素材信息
     *
     * @param materialId
     * @return
     */
    OfficialMaterial getMaterial(Long materialId);

    /**
     * 把素材信息转换为msg消息对象
     *
     * @param materialId 素材id
     * @param appId app id
     * @return  msg 消息对象
     */
    MsgData convertMaterialMsg(Long materialId, String appId);


    /**
     * 把素材信息转换为msg消息对象
     *
     * @param material 素材
     * @param appId app id
     * @return msg 消息对象
     */
    MsgData convertMaterialMsg(OfficialMaterial material, String appId);

    /**
     * 素材类型转msg类型
     *
     * @param materialType
     * @return
     */
    WxMsgType toWxMsgType(String materialType);

    /**
     * Looks up materials by their database ids. It returns the same item type as
     * NormalMaterialService.list, so results from both can be handled the same way.
     */
    List<NormalMaterialListResp> getByIds(List<Long> ids);

    /**
     * Batch lookup keyed by mediaId rather than by database id. Because the argument is a Set,
     * each media id can appear only once in a request.
     */
    List<MaterialResultDto> getByMediaIds(Set<String> mediaIds);

    /**
     * Single-mediaId counterpart of getByMediaIds, returning one result instead of a list.
     */
    MaterialResultDto getByMediaId(String mediaId);


    /**
     * 查询素材
     *
     * @param req
     * @return
     */
    List<MaterialResultDto> queryList(MaterialCommonDtoReq req);

    /**
     * 根据素材id获取素材
     *
     * @param ids
     * @return
     */
    Map<Long, MaterialResultDto> queryMaterialMap(Collection<Long> ids);

    /**
     * 获取子图文详细
     *
     * @param id
     * @param mediaId
     * @return
     */
    OfficialNewsDto getChildNewsDetail(Long id, String mediaId);

}
