package cn.mirevo.scrm.weixin.recommend.common.component;

import java.util.Collection;

/**
 * Callers release with the matching unlock method and the same key, or key set, they locked with.
 * Locking may block until the lock is acquired.
 */
public interface DistributedLock {

    long TIMEOUT_MILL_SEC = 0;

    /**
     * 加锁
     *
     * @param key 锁对象
     * @throws InterruptedException ie
     */
    void lock(String key) throws InterruptedException;

    /**
     * 解锁
     *
     * @param localKey 锁对象
     */
    void unlock(String localKey);

    /**
     * 多锁加锁
     *
     * @param keys       锁对象
     * @throws InterruptedException ie
     */
    void multiLock(Collection<String> keys) throws InterruptedException;

    /**
     * 解锁
     *
     * @param keys       锁对象
     */
    void unlockMultiLock(Collection<String> keys);


}
