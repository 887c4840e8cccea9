/*
 * Request with WeWork user numbers, an integer status and a PageDto for paging.
 */
package cn.mirevo.scrm.vip.dto.req;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import lombok.Data;

import java.util.List;

@Data
public class VipUserListReq {

    private List<String> weworkUserNums;

    private Integer status;

    private PageDto pageDto;
}
