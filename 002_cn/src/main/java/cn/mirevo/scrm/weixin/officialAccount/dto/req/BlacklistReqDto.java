/*
 * Serializable query parameters for a blacklist lookup: optional openId, nickname and reason
 * filters plus paging.
 */
package cn.mirevo.scrm.weixin.officialAccount.dto.req;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import lombok.Data;

import java.io.Serializable;

@Data
public class BlacklistReqDto implements Serializable {

    private static final long serialVersionUID = 3918639382151733245L;

    private String openId;
    private String nickName;
    private String reason;
    private PageDto pageDto;
    /**
     * Stays false when the caller does not set it.
     */
    private Boolean banTimeAsc = false;
}
