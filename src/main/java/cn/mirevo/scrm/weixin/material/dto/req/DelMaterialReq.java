/*
 * Names the material to delete. validate throws IllegalArgumentException on a null id.
 */
package cn.mirevo.scrm.weixin.material.dto.req;

import com.google.common.base.Preconditions;

import lombok.Data;

@Data
public class DelMaterialReq {

    private Long id;

    public void validate() {
        Preconditions.checkArgument(id != null, "素材id不能为空");
    }
}
