/*
 * Paged search request holding one query string and paging settings, with no validation.
 */
package cn.mirevo.scrm.vip.dto.req;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;

import lombok.Data;

@Data
public class VipWeworkListReq implements Serializable {

    private String query;
    private PageDto pageDto;
}
