/*
 * Request holding just a list of WeWork user number strings.
 */
package cn.mirevo.scrm.vip.dto.req;

import lombok.Data;

import java.util.List;

@Data
public class VipOpenListReq {


    private List<String> weworkUserNums;

}
