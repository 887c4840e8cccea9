package cn.mirevo.scrm.weixin.recommend.service;

import cn.mirevo.scrm.weixin.recommend.dto.StatisticDayDto;
import cn.mirevo.scrm.weixin.recommend.dto.req.StatisticReqDto;
import cn.mirevo.scrm.weixin.recommend.dto.resp.GraphStatisticRespDto;
import cn.mirevo.scrm.weixin.recommend.dto.resp.OpLogRespDto;

import com.kuaike.scrm.dal.activity.entity.OpRecord;

import java.util.List;

/**
 * 操作记录
 */
public interface OpRecordService {


    /**
     * insert returns a boxed Long. callBack takes a Long opId plus an int status and message to
     * fill in a send result afterwards. In statistics, beforeDay, afterDay and number are boxed
     * Integers and may be passed as null.
     */
    Long insert(OpRecord nodeInstance);

    /**
     * 回填发送结果
     * @param opId
     * @param status
     * @param message
     */
    void callBack(Long opId, int status, String message);

    /**
     * 获取活动的统计信息
     * @param type
     * @param activityId
     * @param beforeDay
     * @param afterDay
     * @param number　统计人数(GROUP_BY_BEHAVIOR)/日(GROUP_BY_DAY)
     * @return
     */
    List<StatisticDayDto> statistics(String type, Long activityId,  Integer beforeDay, Integer afterDay, Integer number);

    /**
     * 获取平台的全流程操作记录
     * @param statisticReq;
     * @return
     */
    OpLogRespDto opLogs(StatisticReqDto statisticReq);

    /**
     * 查询具体定位图下操作日志
     * @param type
     * @param graphIds
     * @return
     */
    List<GraphStatisticRespDto> graphStatistics(String type, List<Long> graphIds);
}
