package cn.mirevo.scrm.weixin.common.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 公众号的 appId 和名称
 */
@Data
@NoArgsConstructor
public class AppIdAndNameDto {

    private String appId;

    private String name;

    /** the appId, as the lists that show an account name it */
    private String id;

    private String headImgUrl;

    public AppIdAndNameDto(String id, String name, String headImgUrl) {
        this.id = id;
        this.name = name;
        this.headImgUrl = headImgUrl;
    }
}
