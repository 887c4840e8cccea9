/*
 * Declares the management operations for official-account activities. These cover listing by
 * business, creating, editing, enabling, forbidding, deleting, saving drafts, reading detail, and
 * reading and storing extra fields for new-follower entries. Mutating calls take the operator's
 * id. add returns a boxed Long, while draft returns a primitive long and so can never yield null.
 */
package cn.mirevo.scrm.weixin.activity.service;

import cn.mirevo.scrm.weixin.activity.dto.ActivityDto;
import cn.mirevo.scrm.weixin.activity.dto.req.ActivityListReq;
import cn.mirevo.scrm.weixin.activity.dto.req.FansExtendReq;
import cn.mirevo.scrm.weixin.activity.dto.resp.ActivityListResp;
import cn.mirevo.scrm.weixin.activity.dto.resp.FansExtendResp;

import java.util.List;

/**
 * 公众号活动
 *
 */
public interface OfficialActivityService {

	/**
	 * 活动列表
	 */
	List<ActivityListResp> list(ActivityListReq req, Long businessId);

	/**
	 * 添加活动
	 */
	Long add(ActivityDto dto, Long operatorId);

	/**
	 * 修改活动
	 */
	void mod(ActivityDto dto, Long operatorId);

	/**
	 * 禁用活动
	 */
	void forbidden(Long id, Long operatorId);

	/**
	 * 启用活动
	 */
	void enable(Long id, Long operatorId);

	/**
	 * 删除活动
	 */
	void del(Long id, Long operatorId);

	/**
	 * 草稿箱
	 */
	long draft(ActivityDto dto, Long operatorId);

	/**
	 * 活动详情
	 */
	ActivityDto detail(Long actiId, Long operatorId);

	/**
	 * 拉新额外信息
	 */
	FansExtendResp fansExtend(FansExtendReq req);

	/**
	 * 拉新额外字段信息入库
	 */
	void addFansExtand(FansExtendReq req);

	void transferData(Long actiId);

}
