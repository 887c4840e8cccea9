/*
 * The kinds of Redisson lock that can be requested: reentrant or fair.
 */
package cn.mirevo.scrm.weixin.recommend.common.enums;

public enum RedissonLockType {
    REENTRANT_LOCK, FAIR_LOCK
}
