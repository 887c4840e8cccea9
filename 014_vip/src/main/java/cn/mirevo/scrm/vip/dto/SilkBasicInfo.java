/*
 * Lombok data holder pairing a resolved path with an audio length.
 */
package cn.mirevo.scrm.vip.dto;

import lombok.Data;
import lombok.ToString;

/**
 * 基础消息体
 **/
@Data
@ToString(callSuper = true)
public class SilkBasicInfo {
    private String resolvedPath;

    /**
     * 音频长度
     */
    private Integer duration;
}
