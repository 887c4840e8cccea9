package cn.mirevo.scrm.weixin.material.service;

/**
 * 视频平台数据修复服务
 */
public interface PlatformRepireService {
    /**
     * 视频数据修复服务
     */
    void repairVideo();
}
