/*
 * Filter of one activity's participant statistics, narrowed by a free-text query and a status and
 * paged by PageDto.
 */
package cn.mirevo.scrm.weixin.activity.dto.req;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;

import lombok.Data;

@Data
public class ActivityStatisticReq implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * activity id
     */
    private Long id;

    /**
     * nickname, name, mobile or openId
     */
    private String query;

    private Integer status;

    private PageDto pageDto;
}
