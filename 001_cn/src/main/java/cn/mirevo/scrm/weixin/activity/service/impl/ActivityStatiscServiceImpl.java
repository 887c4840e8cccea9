/*
 * Implements the activity statistics service over three mappers: activities, tasks and results.
 * fission loads the activity, parses its JSON content, pages task rows, and expands each row's
 * comma-separated phase goals and reward bitmask into per-phase entries. rising pages result rows.
 * physicsUpdate stores an oddNo on a finished task, getCurrentTask hides a task whose activity is
 * gone or forbidden, and getExportFileName builds a name from the activity. When a PageDto is
 * supplied, the list methods write the page size and total count back into it.
 */
package cn.mirevo.scrm.weixin.activity.service.impl;

import cn.mirevo.scrm.weixin.activity.dto.ActiTemplateMsgDto;
import cn.mirevo.scrm.weixin.activity.dto.ActivityDto;
import cn.mirevo.scrm.weixin.activity.dto.req.ActivityStatisticReq;
import cn.mirevo.scrm.weixin.activity.dto.resp.OfficialActiPhaseInfo;
import cn.mirevo.scrm.weixin.activity.dto.resp.OfficialActiTaskResp;
import cn.mirevo.scrm.weixin.activity.service.ActivityStatiscService;
import cn.mirevo.scrm.weixin.enums.activity.ActivityStatus;
import cn.mirevo.scrm.weixin.enums.activity.ActivityTaskStatus;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.utils.DateUtil;
import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.dal.official.fission.dto.OfficialActiResultDto;
import com.kuaike.scrm.dal.official.fission.dto.OfficialActiTaskDto;
import com.kuaike.scrm.dal.official.fission.entity.OfficialActi;
import com.kuaike.scrm.dal.official.fission.entity.OfficialActiTask;
import com.kuaike.scrm.dal.official.fission.mapper.OfficialActiMapper;
import com.kuaike.scrm.dal.official.fission.mapper.OfficialActiResultMapper;
import com.kuaike.scrm.dal.official.fission.mapper.OfficialActiTaskMapper;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 活动统计
 *
 */
@Service
public class ActivityStatiscServiceImpl implements ActivityStatiscService {
	
	private static final Logger log = LoggerFactory.getLogger(ActivityStatiscServiceImpl.class);

	/**
	 * Reads and updates per-user task rows, used by fission, physicsUpdate and getCurrentTask.
	 */
	@Resource
	private OfficialActiTaskMapper officialActiTaskMapper;
	/**
	 * Reads result rows for rising.
	 */
	@Resource
	private OfficialActiResultMapper officialActiResultMapper;
	/**
	 * Loads activities by id for existence and status checks and for their JSON content.
	 */
	@Resource
	private OfficialActiMapper officialActiMapper;


	@Override
	public List<OfficialActiTaskDto> physics(ActivityStatisticReq params, Long operatorId) {
		return null;
	}

	@Override
	public List<OfficialActiTaskDto> electronics(ActivityStatisticReq params, Long operatorId) {
		return null;
	}

	@Override
	public List<OfficialActiTaskResp> fission(ActivityStatisticReq params, Long businessId) {
		log.info("get acti fission stat with params={} by operatorId={}", params, businessId);
		// A null activity id fails fast with IllegalArgumentException before any database access.
		Preconditions.checkArgument(params.getId() != null, "actId is null!");
		OfficialActi acti = officialActiMapper.getById(params.getId());
		if (acti == null) {
			throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "活动不存在");
		}
		ActivityDto activityDto = null;
		// A parse failure is only logged: activityDto stays null, the rows are still returned, and
		// hasPhysicsPhase is then left unset on every response.
		try {
			activityDto = JacksonUtil.str2Obj(acti.getContent(), ActivityDto.class);
		} catch (IOException e) {
			log.error("official statistic fission json parse error: ", e);
		}
		// The literal "001" is passed as a filter, together with the free-text query and status,
		// to both the list and count queries so that they agree.
		List<OfficialActiTaskDto> list = officialActiTaskMapper.queryList(params.getId(), params.getQuery(),
				params.getStatus(), "001", params.getPageDto());
		// Paging is optional: with a PageDto, curPageCount gets this page's row count and count
		// gets the total matching rows from a separate query.
		if (params.getPageDto() != null) {
			params.getPageDto().setCurPageCount(list.size());
			params.getPageDto().setCount(officialActiTaskMapper.countList(params.getId(), params.getQuery(),
					params.getStatus(), "001"));
		}

		// Computed once, because it depends only on the activity and not on the row.
		boolean hasPhysicsPhase = activityDto != null && hasPhysicsPhase(activityDto);
		List<OfficialActiTaskResp> respList = Lists.newArrayList();
		for(OfficialActiTaskDto dto:list){
			OfficialActiTaskResp resp = new OfficialActiTaskResp();
			BeanUtils.copyProperties(dto,resp);
			resp.setActiPhaseInfoList(Lists.newArrayList());
			List<Integer> goalList = Lists.newArrayList();
			// The goals string is split on commas with empty pieces dropped, so "10,,20" gives
			// [10, 20]. A non-numeric piece throws NumberFormatException.
			if (StringUtils.isNoneBlank(dto.getPhaseGoals())) {
				goalList.addAll(Splitter.on(",").omitEmptyStrings().splitToList(dto.getPhaseGoals()).stream()
						.map(Integer::parseInt).collect(Collectors.toList()));
			}

			/**
			 * 补齐每个阶段数据
			 */
			Integer completePhaseNum = dto.getCompletePhaseNum();
			// Phases are numbered from 1, and one entry is built per goal. For example, amount 15
			// with goals [10, 20] gives "15/10" for phase 1 and "15/20" for phase 2.
			if(CollectionUtils.isNotEmpty(goalList)){
				for(int i=1;i<=goalList.size();i++){
					Integer goal = goalList.get(i-1);
					OfficialActiPhaseInfo phaseInfo = new OfficialActiPhaseInfo();
					phaseInfo.setPhase(i);
					phaseInfo.setAmountStr(dto.getAmount()+"/"+goal);
					// Phases 1 through completePhaseNum count as complete. With completePhaseNum 1
					// and two goals, phase 1 is complete and phase 2 is not.
					if(completePhaseNum >= i){ //完成
						phaseInfo.setStatus(1);
						phaseInfo.setStatusDesc("完成");
						// 奖励按阶段以位标记
						int hasReward = dto.getHasReward() & (1 << (i - 1));
						// Bit i-1 of hasReward marks phase i: for example, hasReward 5 (binary
						// 101) marks phases 1 and 3 as rewarded and phase 2 as not.
						phaseInfo.setHasReward(hasReward > 0 ? 1 : 0);
						phaseInfo.setHasRewardDesc(hasReward > 0 ? "有" : "无");
					}else{
						phaseInfo.setStatus(0);
						phaseInfo.setStatusDesc("未完成");
						phaseInfo.setHasReward(0);
						phaseInfo.setHasRewardDesc("无");
					}
					resp.getActiPhaseInfoList().add(phaseInfo);
				}
			}

			/**
			 * 判断有无实物阶段
			 */
			if(activityDto != null){
				// The flag is set only when the activity content parsed; otherwise it keeps the
				// response's default.
				resp.setHasPhysicsPhase(hasPhysicsPhase);
			}
			respList.add(resp);
		}
		return respList;
	}

	/**
	 * Returns true if any template message has type 1. The loop does not stop early, so the whole
	 * list is always scanned.
	 */
	private boolean hasPhysicsPhase(ActivityDto activityDto) {
		boolean result = false;
		for(ActiTemplateMsgDto msgDto:activityDto.getMsgDtoList()){
			if(msgDto.getType() == 1){
				result = true;
			}
		}
		return result;
	}

	@Override
	public List<OfficialActiResultDto> rising(ActivityStatisticReq params, Long operatorId) {
		log.info("rising statiscs with params ={},operatorId={}", params, operatorId);
		Preconditions.checkArgument(params.getId() != null, "actId is null!");
		// The literal "002" is the type filter for both the list and the count query.
		List<OfficialActiResultDto> list = officialActiResultMapper.queryList(params.getId(), "002", params.getPageDto());
		if (params.getPageDto() != null) {
			params.getPageDto().setCurPageCount(list.size());
			params.getPageDto().setCount(officialActiResultMapper.countList(params.getId(), "002"));
		}
		return list;
	}

	/**
	 * Runs in one transaction that rolls back on any Exception, so a failed update leaves the task
	 * unchanged.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void physicsUpdate(OfficialActiTaskDto dto, Long operatorId) {
		Preconditions.checkArgument(dto.getActiId() != null ,"actiId is null!");
		Preconditions.checkArgument(StringUtils.isNotBlank(dto.getAppId()), "appId is empty");
		Preconditions.checkArgument(StringUtils.isNotBlank(dto.getOpenId()), "openId is empty");
		Preconditions.checkArgument(StringUtils.isNotBlank(dto.getOddNo()), "oddNo is empty");
		// The task is located by the composite of activity id, appId and openId; all three and the
		// oddNo must be non-blank or an IllegalArgumentException is thrown.
		OfficialActiTask task = officialActiTaskMapper.queryTask(dto.getActiId(), dto.getAppId(), dto.getOpenId());
		if (task == null) {
			throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "任务不存在");
		}
		// Only tasks whose status is above INCOMPLETE may receive an oddNo; otherwise a
		// BusinessException is thrown.
		if (task.getStatus() <= ActivityTaskStatus.INCOMPLETE.getStatus()) {
			throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "任务未完成");
		}
		task.setOddNo(dto.getOddNo());
		// Storing the oddNo also moves the task to MAILED, so calling this again on a mailed task
		// overwrites the oddNo.
		task.setStatus(ActivityTaskStatus.MAILED.getStatus());
		officialActiTaskMapper.updateByPrimaryKeySelective(task);
	}

	@Override
	public OfficialActiTask getCurrentTask(String appId, String processKey, String openId) {
		// processKey must be non-blank, but it is not passed to the lookup, and openId is not
		// checked.
		Preconditions.checkArgument(StringUtils.isNotBlank(appId), "appId is null");
		Preconditions.checkArgument(StringUtils.isNotBlank(processKey), "processKey is null");
		// The activity id argument is null, so the lookup is not restricted to one activity and
		// uses only appId and openId.
		OfficialActiTask task = officialActiTaskMapper.querylastTask(null, appId, openId);
		if (task != null) {
			OfficialActi acti = officialActiMapper.getById(task.getActiId());
			// A task whose activity is missing or forbidden is hidden by returning null.
			if (acti == null || acti.getStatus() == ActivityStatus.FORBIDDEN.getStatus()) {
				return null;
			}
		}
		// Returns null when no task is found, and otherwise the task whose activity exists and is
		// not forbidden.
		return task;
	}

	@Override
	public String getExportFileName(Long id) {
		Preconditions.checkArgument(id != null, "actId is null!");
		OfficialActi acti = officialActiMapper.getById(id);
		if (acti == null) {
			throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "活动不存在");
		}
		// The name is the activity name, then today's date as formatted by DateUtil.getDayStr,
		// then a fixed suffix. It throws if the id is null or the activity is missing.
		return acti.getName() + DateUtil.getDayStr(new Date()) + "用户信息表";
	}

}
