/*
 * Serializable response holding a list of OpLog entries alongside paging data.
 */
package cn.mirevo.scrm.weixin.recommend.dto.resp;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.dal.activity.dto.OpLog;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class OpLogRespDto implements Serializable {
    private List<OpLog> opLogs;
    private PageDto pageDto;
}
