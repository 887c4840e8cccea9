/*
 * Title and introduction of a video material, written by Jackson under those same key names.
 */
package cn.mirevo.scrm.weixin.sdk.entity.material.req;

import java.io.Serializable;

import lombok.Data;

/**
 * 新增永久视频素材的描述
 */
@Data
public class AddVideoReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    private String introduction;
}
