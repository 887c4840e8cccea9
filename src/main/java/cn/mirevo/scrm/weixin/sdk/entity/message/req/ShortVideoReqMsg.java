/*
 * A short video a fan sent, named by its media id and its thumbnail's media id.
 */
package cn.mirevo.scrm.weixin.sdk.entity.message.req;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 小视频消息
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ShortVideoReqMsg extends BaseReqMsg {

    private static final long serialVersionUID = 1L;

    private String mediaId;

    private String thumbMediaId;
}
