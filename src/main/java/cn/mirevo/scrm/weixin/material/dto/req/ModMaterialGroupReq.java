/*
 * Request to rename a material group. validate checks the id first, so a null id is the error
 * reported even when the name is blank as well.
 */
package cn.mirevo.scrm.weixin.material.dto.req;

import com.google.common.base.Preconditions;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

@Data
public class ModMaterialGroupReq {

    private Long groupId;

    private String groupName;

    public void validate() {
        Preconditions.checkArgument(groupId != null, "分组id不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(groupName), "分组名不能为空");
    }
}
