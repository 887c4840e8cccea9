package cn.mirevo.scrm.vip.service;

import java.util.List;

/**
 * Lets callers record request ids, check whether one was seen, and drop it.
 */
public interface RequestIdCacheService {

	/**
	 * 新增requestIds
	 * @param requestIds
	 */
	void cacheRequestIds(List<String> requestIds);

	/**
	 * 判断requestId是否存在
	 * @param requestId
	 * @return true:存在 false:不存在
	 */
	boolean existsRequestId(String requestId);

	/**
	 * 删除requestId
	 * @param requestId
	 */
	void removeRequestId(String requestId);
}
