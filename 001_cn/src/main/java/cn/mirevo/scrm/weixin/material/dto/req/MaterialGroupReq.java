/*
 * Request naming an app, a media type and a media group, plus the operator id inherited from
 * BaseParam. validate() checks each field with Preconditions, which throws
 * IllegalArgumentException on the first failed check, so only that message is reported.
 */
package cn.mirevo.scrm.weixin.material.dto.req;

import cn.mirevo.scrm.weixin.common.dto.BaseParam;
import cn.mirevo.scrm.weixin.enums.MaterialType;

import com.google.common.base.Preconditions;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.StringUtils;

@Data
@EqualsAndHashCode(callSuper = true)
public class MaterialGroupReq extends BaseParam {
    private static final long serialVersionUID = 1857028560228418567L;
    String appId;
    String mediaType;
    String mediaGroup;

    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotEmpty(appId), "appId is null or empty");
        // isNotEmpty short-circuits, so the MaterialType lookup runs only on a non-empty value,
        // and a value it does not know also fails.
        Preconditions.checkArgument(StringUtils.isNotEmpty(mediaType) && MaterialType.getByValue(mediaType) != null, "mediaType can only be image,video,voice,news");
        Preconditions.checkArgument(StringUtils.isNotEmpty(mediaGroup), "mediaGroup is null or empty");
        Preconditions.checkArgument(operatorId != null, "operatorId is null or empty");
    }
}
