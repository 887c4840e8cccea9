/*
 * Defines the recommendation activity lifecycle: add or edit from a request, list, delete, change
 * status and fetch detail by activity id. Run results arrive through activityCallBack, per-day
 * statistics and operation logs are both queried with a RecommendStatReq, and trigger starts the
 * local part for an official account, a user id and a behavior.
 */
package cn.mirevo.scrm.weixin.recommend.service;

import cn.mirevo.scrm.weixin.recommend.dto.RecommendActivityDto;
import cn.mirevo.scrm.weixin.recommend.dto.StatisticDayDto;
import cn.mirevo.scrm.weixin.recommend.dto.req.RecommendAddOrModReq;
import cn.mirevo.scrm.weixin.recommend.dto.req.RecommendListReq;
import cn.mirevo.scrm.weixin.recommend.dto.req.RecommendStatReq;
import cn.mirevo.scrm.weixin.recommend.dto.resp.RecommendDetailResp;
import cn.mirevo.scrm.weixin.recommend.dto.resp.RecommendListResp;
import cn.mirevo.scrm.weixin.recommend.dto.resp.RecommendOpLogResp;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;

import java.io.IOException;
import java.util.List;

/**
 * activityCallBack and opLogs are the only methods declaring IOException, so callers of those two
 * must handle I/O failure.
 */
public interface RecommendService {
    //新增或编辑
    void addOrMod(RecommendAddOrModReq dto);

    //查询列表
    List<RecommendListResp> list(RecommendListReq dto);

    //删除推荐
    void del(Long activityId);

    //更改状态
    void changeStatus(Long activityId, Integer status);

    //活动执行的call_back
    void activityCallBack(RecommendActivityDto dto) throws IOException;

    //推荐activity的统计(以天为单位)
    List<StatisticDayDto> opStatistic(RecommendStatReq req);

    //触发本地（太阳神）部分
    void trigger(OfficialAccount account, String uid, Integer behaviorTpye, String behavior);

    //查询操作流水
    List<RecommendOpLogResp> opLogs(RecommendStatReq req) throws IOException;

    //查询具体的活动信息
    RecommendDetailResp detail(Long activityId);

}
