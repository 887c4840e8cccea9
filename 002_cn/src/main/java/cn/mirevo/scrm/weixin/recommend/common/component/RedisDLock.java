/*
 * Provides Redis-backed distributed locks through Redisson, for single keys and for sets of keys.
 * Each thread keeps its own map from a local key to the Lock it holds. A repeated lock call on the
 * same key therefore reuses and re-enters that Lock, and unlock finds it again. Redis keys get the
 * configured prefix, while the thread-local map uses the unprefixed key, or for multi-locks a hash
 * of the sorted distinct keys. Because the map is per thread, matching lock and unlock calls must
 * run on the same thread.
 */
package cn.mirevo.scrm.weixin.recommend.common.component;

import cn.mirevo.scrm.weixin.recommend.common.enums.RedissonLockType;
import cn.mirevo.scrm.weixin.recommend.common.utils.HashUtils;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.redisson.RedissonMultiLock;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class RedisDLock implements DistributedLock {
    private static final Logger log = LoggerFactory.getLogger(RedisDLock.class);

    @Autowired
    RedissonClient redisson;
    @Value("${spring.redis.key.prefix}")
    private String redisPrefix;

    /**
     * Per-thread registry of held locks. An entry is added only after lock() returns and removed
     * once the thread no longer holds that lock.
     */
    ThreadLocal<Map<String, Lock>> lockThreadLocal = new ThreadLocal<>();

    public void lock(String key, RedissonLockType lockType) throws InterruptedException {
        Preconditions.checkArgument(lockType != null, "lockType is null");
        // A blank key is a no-op instead of an error, and unlock likewise ignores blank keys.
        if (StringUtils.isBlank(key)) {
            return;
        }
        String redisKey = redisPrefix + key;
        Map<String, Lock> key2Locks;
        Lock lock;
        // Interned strings make equal keys share one monitor across threads, although the map read
        // and written inside belongs to this thread only.
        synchronized (key.intern()) {
            key2Locks = lockThreadLocal.get();
            if (key2Locks == null) {
                key2Locks = Maps.newConcurrentMap();
                lockThreadLocal.set(key2Locks);
            }
            lock = key2Locks.get(key);

            // A new Redisson lock is created only when this thread has none for the key. FAIR_LOCK
            // serves waiters in request order, and any other type falls back to a plain reentrant
            // lock.
            if (lock == null) {
                switch (lockType) {
                    case REENTRANT_LOCK:
                        lock = redisson.getLock(redisKey);
                        break;
                    case FAIR_LOCK:
                        lock = redisson.getFairLock(redisKey);
                        break;
                    default:
                        lock = redisson.getLock(redisKey);
                }
            }
            if (lock == null) {
                log.error("get lock is null,lock fail with key={}", key);
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "get lock is null,lock fail");
            }
        }
        // Taken after leaving the monitor, so a thread waiting on Redis never blocks the holder
        // from re-entering.
        lock.lock();
        boolean acquired = true;

        if (!acquired) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "在等待时间内未获取到锁");
        }
        // The entry is recorded only after lock() returns, so a thread whose lock() throws leaves
        // nothing behind to unlock.
        key2Locks.put(key, lock);
    }

    @Override
    public void lock(String key) throws InterruptedException {
        lock(key, RedissonLockType.REENTRANT_LOCK);
    }

    @Override
    public void unlock(String localKey) {
        if (StringUtils.isBlank(localKey)) {
            return;
        }
        Map<String, Lock> key2Locks = lockThreadLocal.get();
        if (MapUtils.isEmpty(key2Locks)) {
            return;
        }
        Lock lock = key2Locks.get(localKey);
        if (lock != null) {
            // If a Redisson RLock is still held by this thread after unlock, an outer lock call is
            // still active, so the entry stays. For example, locking a key twice and unlocking
            // once keeps the entry, and the second unlock removes it. Multi-locks and non-Redisson
            // locks are removed after a single unlock.
            lock.unlock();
            if (!(lock instanceof RLock) || lock instanceof RedissonMultiLock
                    || !((RLock) lock).isHeldByCurrentThread()) {
                key2Locks.remove(localKey);
            }
        } else {
            log.warn("thread without lock, not need to unlock");
        }

    }

    @Override
    public void multiLock(Collection<String> keys) throws InterruptedException {
        if (CollectionUtils.isEmpty(keys)) {
            return;
        }
        keys.stream().forEach(a -> Preconditions.checkArgument(StringUtils.isNotBlank(a), "lock object can not be null or empty"));
        // Deduplicating and sorting makes the same set of keys give the same hash and the same
        // sub-lock order whatever order they arrive in; [b, a, a] and [a, b] both become [a, b].
        List<String> lockKeys = keys.stream().distinct().sorted().collect(Collectors.toList());
        String localKey = HashUtils.hash(lockKeys);
        Map<String, Lock> lockMap;
        Lock lock;
        synchronized (localKey.intern()) {
            lockMap = lockThreadLocal.get();
            if (lockMap == null) {
                lockMap = Maps.newConcurrentMap();
                lockThreadLocal.set(lockMap);
            }
            lock = lockMap.get(localKey);
            if (lock == null) {
                lock = getRedissonMultiLock(lockKeys);
            }
            if (lock == null) {
                log.error("get lock is null,lock fail with key={}", keys);
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "get lock is null,lock fail");
            }
        }

        log.info("key={} ready to lock", localKey);
        lock.lock();
        boolean acquired = true;

        if (!acquired) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "在等待时间内未获取到锁");
        }
        lockMap.put(localKey, lock);
        log.info("key={} locked ", localKey);
    }

    /**
     * Each key gets the Redis prefix and its own reentrant lock, and the returned multi-lock is
     * acquired only when all of its sub-locks are.
     */
    private Lock getRedissonMultiLock(List<String> lockKeys) {
        List<RLock> subLocks = Lists.newArrayList();
        for (String lockKey : lockKeys) {
            lockKey = redisPrefix + lockKey;
            subLocks.add(redisson.getLock(lockKey));
        }
        // The array is sized from lockKeys, which matches subLocks because one lock is made per
        // key.
        return redisson.getMultiLock(subLocks.toArray(new RLock[lockKeys.size()]));
    }

    @Override
    public void unlockMultiLock(Collection<String> keys) {
        if (CollectionUtils.isEmpty(keys)) {
            return;
        }
        keys.stream().forEach(a -> Preconditions.checkArgument(StringUtils.isNotBlank(a), "lock object can not be null or empty"));
        List<String> lockKeys = keys.stream().distinct().sorted().collect(Collectors.toList());
        // Recomputes the same hash as multiLock, so callers may pass the keys in any order or with
        // duplicates.
        String keyCode = HashUtils.hash(lockKeys);
        try {
            unlock(keyCode);
        } catch (Exception e) {
            // Unlock failures are logged and swallowed, so they never propagate to the caller.
            log.error("unlock fail with error", e);
        }
    }

    public static void main(String[] args) {
        // Prints HashUtils.hash for the same two strings in both orders. multiLock and
        // unlockMultiLock avoid depending on key order by sorting before hashing.
        List<String> list1 = Lists.newArrayList();
        List<String> list2 = Lists.newArrayList();
        list1.add(new String("aaaa"));
        list1.add(new String("bbbb"));

        list2.add(new String("bbbb"));
        list2.add(new String("aaaa"));
        System.out.println(HashUtils.hash(list2));
        System.out.println(HashUtils.hash(list1));

    }

}
