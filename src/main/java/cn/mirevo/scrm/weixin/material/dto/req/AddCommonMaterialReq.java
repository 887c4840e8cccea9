/*
 * Request to add one material, with its type, platforms, tree node, group and any url, text, cover
 * or transcoded url it carries.
 */
package cn.mirevo.scrm.weixin.material.dto.req;

import com.google.common.base.Preconditions;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

@Data
public class AddCommonMaterialReq {

    private String title;

    private String materialType;

    /** the platforms (PlatformType bits) the material is meant for */
    private Integer platformType;

    private Long nodeId;

    private Long groupId;

    private String url;

    private String content;

    private String cover;

    private String transcodeUrl;

    /**
     * Guava Preconditions throws IllegalArgumentException with the Chinese message. Only the type
     * and platformType are required, so title and url may be empty.
     */
    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(materialType), "素材类型不能为空");
        Preconditions.checkArgument(platformType != null, "适用平台不能为空");
    }
}
