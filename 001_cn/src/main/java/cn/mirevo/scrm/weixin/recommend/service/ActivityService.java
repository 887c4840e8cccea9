package cn.mirevo.scrm.weixin.recommend.service;

import cn.mirevo.scrm.weixin.recommend.common.dto.Behavior;
import cn.mirevo.scrm.weixin.recommend.dto.GraphInstanceInfo;

import com.kuaike.scrm.dal.activity.entity.Activity;

import java.util.Collection;
import java.util.List;

/**
 * hasInstance returns instance info for the given activities and one fan uuid, despite its
 * boolean-sounding name. addActivity returns a primitive long, so it cannot report absence with
 * null. getActivity takes a boxed Long.
 */
public interface ActivityService {


    /**
     * 用户行为匹配活动
     * @param behavior
     * @return
     */
    List<Activity> matchBehavior(Behavior behavior);


    /**
     *
     * @param activityIds
     * @param uuid 粉丝uuid
     * @return
     */
    List<GraphInstanceInfo> hasInstance(Collection<Long> activityIds, String uuid);

    /**
     * 添加活动对象
     *
     * @param activity
     * @return
     */
    long addActivity(Activity activity);

    /**
     * 查询活动
     * @param activityId
     * @return
     */
    Activity getActivity(Long activityId);

    /**
     * 判断活动是否满足定位节点
     *
     * @param activity
     * @param behavior
     * @return
     */
    boolean matchActivity(Activity activity, Behavior behavior);

    /**
     * 修改活动状态
     * @param activity
     */
    void updateActivity(Activity activity);

    /**
     * 查询有等待超时行为的活动
     * @return
     */
    List<Activity> queryListWithTimeoutbehavior();

    /**
     * 备份保存过期的未成功活动
     */
    void backupActivity();

    /**
     * 失效过期活动
     */
    void activitiesExpired();

    /**
     * 查询活动的定位图svg图
     * @param graphId
     * @return
     */
    String getGraphSvg(Long graphId);
}
