/*
 * Request to add several images as materials at once, all sharing one platform set, node and
 * group. validate throws IllegalArgumentException for a null or empty list or a null platformType.
 */
package cn.mirevo.scrm.weixin.material.dto.req;

import com.google.common.base.Preconditions;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import lombok.Data;

@Data
public class BatchAddImgMaterialReq {

    private List<ImgMaterialReq> list;

    private Integer platformType;

    private Long nodeId;

    private Long groupId;

    public void validate() {
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(list), "图片不能为空");
        Preconditions.checkArgument(platformType != null, "适用平台不能为空");
    }
}
