/*
 * Answer to a mini-program media upload: its type and mediaid, both matched to JSON by field name.
 */
package cn.mirevo.scrm.weixin.sdk.entity.miniprogram.resp;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 上传多媒体文件结果
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class UploadMediaResp extends ErrorCode {

    private String type;

    private String mediaid;
}
