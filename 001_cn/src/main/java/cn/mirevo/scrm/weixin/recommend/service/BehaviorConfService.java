package cn.mirevo.scrm.weixin.recommend.service;

/**
 * 行为配置信息
 */
public interface BehaviorConfService {

}
