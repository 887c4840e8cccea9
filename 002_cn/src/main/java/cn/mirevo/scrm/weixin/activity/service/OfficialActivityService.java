package cn.mirevo.scrm.weixin.activity.service;

import cn.mirevo.scrm.weixin.activity.dto.ActivityDto;
import cn.mirevo.scrm.weixin.activity.dto.req.ActivityListReq;
import cn.mirevo.scrm.weixin.activity.dto.req.FansExtendReq;
import cn.mirevo.scrm.weixin.activity.dto.resp.ActivityListResp;
import cn.mirevo.scrm.weixin.activity.dto.resp.FansExtendResp;

import java.util.List;

/**
 * Activity operations; all except fansExtend, addFansExtand and transferData take the acting
 * user's uid.
 */
public interface OfficialActivityService {

    /**
     * 活动列表
     * @param req
     * @param uid
     * @return
     */
    List<ActivityListResp> list(ActivityListReq req, Long uid);

    /**
     * 新增活动
     * @param dto
     * @param uid
     * @return
     */
    Long add(ActivityDto dto, Long uid);

    /**
     * 编辑活动
     * @param dto
     * @param uid
     */
    void mod(ActivityDto dto, Long uid);

    /**
     * 禁用活动
     * @param id
     * @param uid
     */
    void forbidden(Long id, Long uid);

    /**
     * 允许活动发布
     * @param id
     * @param uid
     */
    void enable(Long id, Long uid);

    /**
     * 删除活动
     * @param id
     * @param uid
     */
    void del(Long id, Long uid);

    /**
     * 草稿
     * @param dto
     * @param uid
     * @return
     */
    long draft(ActivityDto dto, Long uid);

    /**
     * 获取活动详情
     * @param id
     * @param uid
     * @return
     */
    ActivityDto detail(Long id, Long uid);

    /**
     * 获取活动的自定义信息
     * @param req
     * @return
     */
    FansExtendResp fansExtend(FansExtendReq req);

    /**
     * 添加活动的自定义信息
     * @param req
     */
    void addFansExtand(FansExtendReq req);

    /**
     * Declared to throw a plain Exception, so every caller must catch or propagate it.
     */
    void transferData(Long appId) throws Exception;
}
