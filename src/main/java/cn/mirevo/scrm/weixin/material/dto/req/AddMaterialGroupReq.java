/*
 * Request to create a material group. validate throws IllegalArgumentException when the name is
 * null, empty or whitespace.
 */
package cn.mirevo.scrm.weixin.material.dto.req;

import com.google.common.base.Preconditions;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

@Data
public class AddMaterialGroupReq {

    private String groupName;

    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(groupName), "分组名不能为空");
    }
}
