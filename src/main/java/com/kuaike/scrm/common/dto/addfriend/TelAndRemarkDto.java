package com.kuaike.scrm.common.dto.addfriend;

import com.google.common.base.Preconditions;
import lombok.Data;
import org.apache.commons.lang3.StringUtils;

/**
 * A phone number to add as a friend, with the remark to give the friend.
 */
@Data
public class TelAndRemarkDto {

    private String tel;
    private String remark;
    private String weworkUserNum;
    private String uniqKey;

    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(tel), "手机号不能为空");
        Preconditions.checkArgument(StringUtils.isNumeric(tel) && tel.length() == 11, "手机号不合法: " + tel);
    }
}
