/*
 * Contract for handling one incoming Behavior and for a separate sweep over waits that have timed
 * out.
 */
package cn.mirevo.scrm.weixin.recommend.service;

import cn.mirevo.scrm.weixin.recommend.common.dto.Behavior;

public interface BehaviorProcess {

    /**
     * 行为操作
     * @param behavior
     */
    void process(Behavior behavior);

    /**
     * 处理等待行为超时的
     */
    void processTimeOutBehavior();

}
