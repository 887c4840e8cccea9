/*
 * A plain list of Long ids, such as the channel codes held in a recommend's condition JSON.
 */
package cn.mirevo.scrm.weixin.recommend.dto.req;

import java.util.List;

import lombok.Data;

@Data
public class IdsReq {
    private List<Long> ids;
}
