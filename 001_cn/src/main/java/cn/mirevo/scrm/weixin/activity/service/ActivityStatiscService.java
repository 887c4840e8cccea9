/*
 * Declares the statistics queries for a business's activities, each taking an ActivityStatisticReq
 * and a business id. It covers per-kind listings (physical, virtual, fission and new-follower
 * results), setting the oddNo on a task, looking up a user's current task by appId, processKey and
 * openId, and building an export file name. Paging state travels inside the request rather than in
 * the returned lists.
 */
package cn.mirevo.scrm.weixin.activity.service;

import cn.mirevo.scrm.weixin.activity.dto.req.ActivityStatisticReq;
import cn.mirevo.scrm.weixin.activity.dto.resp.OfficialActiTaskResp;

import com.kuaike.scrm.dal.official.fission.dto.OfficialActiResultDto;
import com.kuaike.scrm.dal.official.fission.dto.OfficialActiTaskDto;
import com.kuaike.scrm.dal.official.fission.entity.OfficialActiTask;

import java.util.List;

/**
 * 活动统计
 *
 */
public interface ActivityStatiscService {
	
	/**
	 * 实物活动统计
	 */
	List<OfficialActiTaskDto> physics(ActivityStatisticReq req, Long businessId);

	/**
	 * 虚拟商品统计
	 */
	List<OfficialActiTaskDto> electronics(ActivityStatisticReq req, Long businessId);

	/**
	 * 裂变活动统计
	 */
	List<OfficialActiTaskResp> fission(ActivityStatisticReq req, Long businessId);

	/**
	 * 拉新活动统计
	 */
	List<OfficialActiResultDto> rising(ActivityStatisticReq req, Long businessId);

	/**
	 * 填写运单号
	 */
	void physicsUpdate(OfficialActiTaskDto dto, Long businessId);
	
	/**
	 * 获取当前任务进度
	 * 
	 * @param openId 公众号openId
	 */
	OfficialActiTask getCurrentTask(String appId, String processKey, String openId);


	/**
	 * Returns the file name used when exporting an activity's data.
	 */
	String getExportFileName(Long actiId);

}
