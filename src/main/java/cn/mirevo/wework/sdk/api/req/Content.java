package cn.mirevo.wework.sdk.api.req;

import cn.mirevo.wework.sdk.entity.oa.Value;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.base.Preconditions;

import java.util.Objects;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * The value of one form control of an approval request. name is the control's title in the
 * template, by which callers that do not know the control id name it.
 */
@Data
public class Content {

    private String control;

    private String id;

    @JsonIgnore
    private String name;

    private Value value;

    /** The control is named by its id and carries a value. */
    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(id), "申请信息控件id不能为空");
        Preconditions.checkArgument(Objects.nonNull(value), "申请信息控件值不能为空");
    }
}
