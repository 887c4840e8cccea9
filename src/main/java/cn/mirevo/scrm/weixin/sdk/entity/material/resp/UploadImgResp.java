/*
 * Answer to uploading an image for use inside a news article: only its url beyond the ErrorCode
 * fields.
 */
package cn.mirevo.scrm.weixin.sdk.entity.material.resp;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 上传图文消息内的图片的结果
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class UploadImgResp extends ErrorCode {

    private static final long serialVersionUID = 1L;

    private String url;
}
