/*
 * One row of the material list, wide enough for every material type. It holds single and
 * array-valued titles and urls, media extras such as duration, cover and transcoded url, and where
 * the material is filed, when and by whom.
 */
package cn.mirevo.scrm.weixin.material.dto.resp;

import cn.mirevo.scrm.weixin.material.dto.SimpleUserInfoDto;

import java.util.Date;

import lombok.Data;

/**
 * 素材列表项
 */
@Data
public class NormalMaterialListResp {

    private Long id;

    private String title;

    private String url;

    private String[] titles;

    private String[] urls;

    private String materialType;

    private String content;

    private String nodeName;

    private String groupName;

    private Long groupId;

    private Long nodeId;

    private Date createTime;

    private Date updateTime;

    private String description;

    /**
     * PlateformType bits combined, so 5 means WEIXIN (1) plus WECHAT_MOMENTS (4).
     */
    private Integer platformType;

    private Long duration;

    private String cover;

    private String transcodeUrl;

    private SimpleUserInfoDto creator;

    private SimpleUserInfoDto modifier;
}
