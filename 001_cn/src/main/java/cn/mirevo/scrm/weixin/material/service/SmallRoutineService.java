package cn.mirevo.scrm.weixin.material.service;

import cn.mirevo.scrm.weixin.material.dto.SmallRoutineRespDto;
import cn.mirevo.scrm.weixin.material.dto.req.AddSmallRoutineReq;
import cn.mirevo.scrm.weixin.material.dto.req.MaterialMoveGroupReq;
import cn.mirevo.scrm.weixin.material.dto.req.SmallRoutineListReq;

import java.util.List;

/**
 * @description 小程序service接口
 */
public interface SmallRoutineService {
    /**
     * 新增小程序素材
     * @param req
     * @return
     */
    Long addSmallRoutinee(AddSmallRoutineReq req);

    /**
     * 小程序素材列表
     * @param req
     * @return
     */
    List<SmallRoutineRespDto> list(SmallRoutineListReq req);

    /**
     * 删除
     * @param id
     */
    void del(Long id);

    /**
     * 批量移动到自定义分组
     * @param req
     */
    void moveGroup(MaterialMoveGroupReq req);

}
