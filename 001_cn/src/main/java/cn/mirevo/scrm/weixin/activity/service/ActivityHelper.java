/*
 * Declares two user-facing activity operations: claiming an activity task (attention, which
 * returns a boolean) and claiming a task for one phase.
 */
package cn.mirevo.scrm.weixin.activity.service;

import java.util.Date;

public interface ActivityHelper {
	/**
	 * 领取活动任务
	 */
	boolean attention(Long actiId,String appId, String openId, String processKey, Date time);

	/**
	 * 领取阶段任务
	 */
	void receiveTask(Long actiId, String openId, String appId, Integer phase);
}
