/*
 * Keeps an in-memory map from WeWork digit id to cached account rows, loaded in full by
 * initialize() through the mapper and swapped in as a single reference. Lookups for bizId, the
 * cached row and robot checks read only that map and never query the database. Reloading is driven
 * by the VersionedCache base: refresh() is run every 5 seconds by Spring's scheduler and
 * newVersion() calls the base reset, while this class supplies the version Redis key and the
 * 300-second value.
 */
package cn.mirevo.scrm.vip.cache.service.impl;

import cn.mirevo.scrm.vip.cache.service.VersionedCache;
import cn.mirevo.scrm.vip.cache.service.WeworkAccountCacheService;

import com.kuaike.scrm.dal.vip.dto.CachedWeworkAccount;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkAccountMapper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class WeworkAccountCacheServiceImpl extends VersionedCache implements WeworkAccountCacheService {

	private static final Logger log = LoggerFactory.getLogger(WeworkAccountCacheServiceImpl.class);

	/**
	 * Volatile because initialize() replaces the whole map at once, so readers on other threads
	 * see either the old map or the fully built new one, never one half filled.
	 */
	private volatile Map<String, CachedWeworkAccount> cache = Collections.emptyMap();

	@Autowired
	private VipWeworkAccountMapper vipWeworkAccountMapper;

	/**
	 * Key is the shared Redis prefix followed by a configurable suffix that defaults to
	 * wework_account_version.
	 */
	@Value("${spring.redis.key.prefix}${spring.redis.key.weworkAccountVersion:wework_account_version}")
	private String versionRedisKey;

	@Override
	protected String getVersionRedisKey() {
		return this.versionRedisKey;
	}

	@Override
	protected Long getExpiredInSecond() {
		// Handed to the base class as seconds, so 300 is five minutes.
		return 300L;
	}

	@Override
	protected void initialize() {
		List<CachedWeworkAccount> list = vipWeworkAccountMapper.queryAllForCache();
		if (CollectionUtils.isEmpty(list)) {
			cache = Collections.emptyMap();
		} else {
			// A duplicate weworkDigitId makes toMap throw IllegalStateException before the
			// assignment, so the previous map stays in place.
			cache = list.stream().collect(Collectors.toMap(CachedWeworkAccount::getWeworkDigitId, Function.identity()));
		}
	}

	@Override
	public void newVersion() {
		super.reset();
	}

	@Override
	@Scheduled(fixedRate = 5000L)
	public void refresh() {
		super.refresh();
	}

	@Override
	public Long getBizId(String weworkDigitId) {
		CachedWeworkAccount dto = cache.get(weworkDigitId);
		if (dto == null) {
			return null;
		}

		return dto.getBizId();
	}

	@Override
	public CachedWeworkAccount get(String weworkDigitId) {
		return cache.get(weworkDigitId);
	}

	@Override
	public boolean isRobot(String weworkDigitId) {
		// True for any cached account, whatever business it belongs to.
		return cache.containsKey(weworkDigitId);
	}

	@Override
	public boolean isRobot(Long bizId, String weworkDigitId) {
		// A null bizId is logged and treated as not a robot.
		if (bizId == null) {
			log.warn("bizId is null");
			return false;
		}

		CachedWeworkAccount dto = cache.get(weworkDigitId);
		if (dto == null) {
			return false;
		}
		// Compares Long values with equals, so a cached row whose bizId is null or different gives
		// false.
		return bizId.equals(dto.getBizId());
	}

}
