/*
 * Paged list filter by account, creator and creation-time window; nothing here validates or
 * defaults its fields.
 */
package cn.mirevo.scrm.vip.dto.req;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.util.Date;

import lombok.Data;

@Data
public class VipDelFriendListReqDto {

    private String weworkUserNum;
    private String createBy;
    private Date beginCreateTime;
    private Date endCreateTime;
    private PageDto pageDto;
}
