package com.kuaike.scrm.common.component;

import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;

import java.util.concurrent.TimeUnit;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A lock shared by every instance through Redis (Redisson).
 */
@Component
public class DistributedLock {

    @Autowired
    private RedissonClient redissonClient;

    /** Waits up to waitTime for the lock, held at most leaseTime; throws when it is not got. */
    public void lock(String key, long waitTime, long leaseTime, TimeUnit unit) {
        boolean locked;
        try {
            locked = redissonClient.getLock(key).tryLock(waitTime, leaseTime, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            locked = false;
        }
        if (!locked) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "操作太频繁，请稍后再试");
        }
    }

    /** Frees the lock if this thread holds it. */
    public void unlock(String key) {
        RLock lock = redissonClient.getLock(key);
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }
}
