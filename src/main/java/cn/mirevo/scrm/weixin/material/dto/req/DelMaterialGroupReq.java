/*
 * Names the material group to delete. validate throws IllegalArgumentException when groupId is
 * null.
 */
package cn.mirevo.scrm.weixin.material.dto.req;

import com.google.common.base.Preconditions;

import lombok.Data;

@Data
public class DelMaterialGroupReq {

    private Long groupId;

    public void validate() {
        Preconditions.checkArgument(groupId != null, "分组id不能为空");
    }
}
