/*
 * An id-and-name pair whose id is a String, such as an appId. The all-args constructor takes id
 * then name.
 */
package cn.mirevo.scrm.weixin.officialAccount.dto.resp;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class StringIdAndNameDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;
}
