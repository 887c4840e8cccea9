/*
 * Request carrying the selected member ids; calling validate() gives later code a list it can
 * iterate without a null check.
 */
package cn.mirevo.scrm.vip.dto;

import com.google.common.collect.Lists;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class SelectOpenUserDto implements Serializable {

    private List<String> weworkUserNums;

    public void validate() {

        // Only a null list is replaced; an empty list stays as it is.
        if (null == this.weworkUserNums) {
            this.weworkUserNums = Lists.newArrayList();
        }
    }
}
