/*
 * Query parameters for listing an app's materials. validate() requires appId, mediaType and the
 * inherited operatorId, stopping at the first failed Preconditions check with an
 * IllegalArgumentException.
 */
package cn.mirevo.scrm.weixin.material.dto.req;

import cn.mirevo.scrm.weixin.common.dto.BaseParam;
import cn.mirevo.scrm.weixin.sdk.enums.WxMediaType;

import com.google.common.base.Preconditions;
import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.StringUtils;

@Data
@EqualsAndHashCode(callSuper = true)
public class MaterialListReq extends BaseParam {
    private static final long serialVersionUID = 2184621861020266494L;

    private String appId;
    private String mediaType;
    /**
     * Paging, title, platform, type, format, node and group filters are not checked by validate(),
     * so readers must allow them to be null.
     */
    private PageDto pageDto;
    private Long userId;
    private String title;
    private Integer platformType;
    private String mType;
    private List<String> filterFormats;
    private Long nodeId;
    private Long groupId;
    /**
     * A primitive int, so it reads 0 when the caller never sets it.
     */
    private int singleNews;

    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotEmpty(appId),"appId can not be null");
        Preconditions.checkArgument(StringUtils.isNotEmpty(mediaType) && WxMediaType.valueOf(mediaType) != null,"mediaType can not be null or empty,validate value is :image,video,voice,news");
        Preconditions.checkArgument(operatorId != null,"operatorId can not be null");
    }
}
