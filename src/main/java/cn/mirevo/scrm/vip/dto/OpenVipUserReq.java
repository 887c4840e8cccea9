package cn.mirevo.scrm.vip.dto;

import com.google.common.base.Preconditions;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import lombok.Data;

/**
 * The filter of the opened hosted accounts: member name, online status (1 online, 0 not).
 */
@Data
public class OpenVipUserReq {

    private String userName;
    private Integer status;
    private PageDto pageDto;

    public void validate() {
        Preconditions.checkArgument(status == null || status == 0 || status == 1, "状态不合法");
    }
}
