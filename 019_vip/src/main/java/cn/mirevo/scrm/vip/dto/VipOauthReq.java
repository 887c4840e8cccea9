/*
 * Request naming the members to authorize; validate() must pass before the list is used.
 */
package cn.mirevo.scrm.vip.dto;

import com.google.common.base.Preconditions;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

@Data
public class VipOauthReq implements Serializable {

    /**
     * 需要授权的企微成员id
     */
    private List<String> weworkUserNums;

    public void validate() {

        // A null or empty list throws IllegalArgumentException with this message; blank or
        // duplicate ids are not checked.
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(weworkUserNums), "选择的成员id不能为空");
    }
}
