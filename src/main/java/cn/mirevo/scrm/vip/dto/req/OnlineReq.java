package cn.mirevo.scrm.vip.dto.req;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import lombok.Data;

/**
 * Which member's online/offline log to read, a page at a time.
 */
@Data
public class OnlineReq {

    private String weworkUserNum;
    private PageDto pageDto;
}
