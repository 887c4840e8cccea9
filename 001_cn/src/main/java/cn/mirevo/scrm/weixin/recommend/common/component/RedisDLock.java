/*
 * Implements DistributedLock with Redisson, keeping the Lock object each thread acquired in a
 * ThreadLocal map so that unlock can find it again by the same key. lock picks or reuses a per-key
 * Redisson lock, fair or plain, and blocks on it. multiLock dedupes and sorts a key set, hashes it
 * into one local key and blocks on a Redisson multi-lock over prefixed sub-locks. Redis names
 * carry the configured prefix, while the thread map is keyed by the raw key or the hash, so each
 * lock needs an unlock with that same key.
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
     * Per-thread map from caller key to held Lock; only the locking thread sees the entry, so an
     * unlock from another thread finds nothing and just logs a warning.
     */
    ThreadLocal<Map<String, Lock>> lockThreadLocal = new ThreadLocal<>();

    /**
     * 加锁
     *
     * @param key      锁对象
     * @param lockType 锁类型
     * @throws InterruptedException ie
     */
    public void lock(String key, RedissonLockType lockType) throws InterruptedException {
        // A null lockType throws IllegalArgumentException even for a blank key; a blank key then
        // returns without locking, and unlock of a blank key likewise does nothing.
        Preconditions.checkArgument(lockType != null, "lockType is null");
        if (StringUtils.isBlank(key)) {
            return;
        }

        // Only the Redis name gets the prefix; the thread map below uses the raw key, which is
        // what unlock expects.
        String redisKey = redisPrefix + key;

        // Serialises same-key lookups within this JVM. The Redis lock is taken after leaving this
        // monitor, so a thread waiting on Redis never blocks the holder from re-entering.
        Map<String, Lock> key2Locks;
        Lock lock;
        synchronized (key.intern()) {
            key2Locks = lockThreadLocal.get();
            if (key2Locks == null) {
                key2Locks = Maps.newConcurrentMap();
                lockThreadLocal.set(key2Locks);
            }

            // On re-entry this thread's existing Redisson lock is reused, so its hold count rises
            // instead of a new lock object being fetched.
            lock = key2Locks.get(key);
            if (lock == null) {
                // Only FAIR_LOCK yields a fair lock; every other type, including the default
                // REENTRANT_LOCK, gets the plain one.
                switch (lockType) {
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
        lock.lock();

        // Recorded only after acquisition, so if lock() throws, nothing is stored.
        key2Locks.put(key, lock);
    }

    /**
     * 加锁
     *
     * @param key 锁对象
     * @throws InterruptedException ie
     */
    @Override
    public void lock(String key) throws InterruptedException {
        lock(key, RedissonLockType.REENTRANT_LOCK);
    }

    /**
     * 解锁
     *
     * @param localKey 锁对象
     */
    @Override
    public void unlock(String localKey) {
        if (StringUtils.isBlank(localKey)) {
            return;
        }
        Map<String, Lock> key2Locks = lockThreadLocal.get();

        if (MapUtils.isEmpty(key2Locks)) {
            return;
        }

        // The entry is removed once this thread no longer holds the lock, so each nested lock
        // call needs its own unlock call.
        Lock lock = key2Locks.get(localKey);
        if (lock != null) {
            try {
                lock.unlock();
            } finally {
                // Because this sits in finally, the entry is still checked and dropped when unlock
                // throws. A plain RLock entry stays while this thread still holds it: lock("a")
                // twice then unlock("a") keeps it, and the second unlock releases and removes it.
                // A multi-lock entry goes after a single unlock.
                if (!(lock instanceof RLock) || lock instanceof RedissonMultiLock
                        || !((RLock) lock).isHeldByCurrentThread()) {
                    key2Locks.remove(localKey);
                }
            }
        } else {
            log.warn("thread without lock, not need to unlock");
        }
    }

    /**
     * 多锁加锁
     *
     * @param keys 锁对象
     * @throws InterruptedException ie
     */
    @Override
    public void multiLock(Collection<String> keys) throws InterruptedException {
        if (CollectionUtils.isEmpty(keys)) {
            return;
        }
        // A blank element throws IllegalArgumentException before any lock is taken.
        keys.forEach(lockKey -> Preconditions.checkArgument(StringUtils.isNotBlank(lockKey), "lock object can not be null or empty"));

        // 排重后排序
        List<String> lockKeys = keys.stream().distinct().sorted().collect(Collectors.toList());

        // 生成唯一标识
        String localKey = HashUtils.hash(lockKeys);
        Map<String, Lock> lockMap;
        Lock lock;
        // Keys [b, a, a] and [a, b] both become the list [a, b] before hashing, so they share one
        // local key and one monitor.
        synchronized (localKey.intern()) {
            lockMap = lockThreadLocal.get();
            if (lockMap == null) {
                lockMap = Maps.newConcurrentMap();
                lockThreadLocal.set(lockMap);
            }
            lock = lockMap.get(localKey);
            if (lock == null) {
                // A new multi-lock is built only when this thread has none for this key set.
                lock = getRedissonMultiLock(lockKeys);
            }
            if (lock == null) {
                log.error("get lock is null,lock fail with key={}", keys);
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "get lock is null,lock fail");
            }
        }

        log.info("key={} ready to lock", localKey);

        // Taken after leaving the monitor, as in lock(key).
        lock.lock();
        // Stored under the hash, not the raw keys, so it is released through unlockMultiLock,
        // which recomputes the same hash.
        lockMap.put(localKey, lock);
        log.info("key={} locked ", localKey);
    }

    /**
     * Every sub-lock is a plain, non-fair lock on the prefixed name; the Redisson multi-lock
     * counts as held only once all of them are acquired.
     */
    private Lock getRedissonMultiLock(List<String> lockKeys) {
        List<RLock> subLocks = Lists.newArrayList();
        for (String lockKey : lockKeys) {
            lockKey = redisPrefix + lockKey;
            // 同 {@link RedissonClient#getLock(String key)}
            subLocks.add(redisson.getLock(lockKey));
        }
        // 同 {@link RedissonClient#getMultiLock(RLock ... locks)}
        return redisson.getMultiLock(subLocks.toArray(new RLock[]{}));
    }

    /**
     * 解锁 如果需要手动释放可以手动调用
     *
     * @param keys 锁对象
     */
    @Override
    public void unlockMultiLock(Collection<String> keys) {
        if (CollectionUtils.isEmpty(keys)) {
            return;
        }
        keys.forEach(lockKey -> Preconditions.checkArgument(StringUtils.isNotBlank(lockKey), "lock object can not be null or empty"));

        // 排重后排序
        List<String> lockKeys = keys.stream().distinct().sorted().collect(Collectors.toList());

        // 生成唯一标识
        String keyCode = HashUtils.hash(lockKeys);
        try {
            // Failures are logged and swallowed, so callers of unlockMultiLock never see an
            // exception.
            this.unlock(keyCode);
        } catch (Exception e) {
            log.error("unlock fail with error", e);
        }
    }

}
