package cn.mirevo.scrm.weixin.material.service;

import cn.mirevo.scrm.weixin.message.dto.MsgData;

import com.kuaike.scrm.dal.official.material.entity.OfficialMaterial;

import java.util.List;

/**
 * 素材同步服务
 */
public interface OfficalMaterialSyncService {

    /**
     *  同步公众号图片素材
     * @param material 素材实体
     * @return
     */
    MsgData syncImageMaterial(OfficialMaterial material, String appId);

    /**
     * 同步语音素材
     * @param material 素材实体
     * @return
     */
    MsgData syncVoiceMaterial(OfficialMaterial material, String appId);

    /**
     * 同步视频素材
     * @param material 素材实体
     * @return
     */
    MsgData syncVideoMaterial(OfficialMaterial material, String appId);

    /**
     * 同步图文素材
     * @param children 子图文
     * @param material 图文素材
     * @return
     */
    MsgData syncNewsMaterial(List<OfficialMaterial> children, OfficialMaterial material, String appId);

    /**
     * 同步临时图片素材
     * @param filePath
     * @param mediaType
     * @param appId
     * @return
     */
    String syncTmpImageMaterial(String filePath, String mediaType, String appId);
}
