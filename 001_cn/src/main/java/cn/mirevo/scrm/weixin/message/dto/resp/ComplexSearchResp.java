/*
 * Response pairing a page descriptor for matched fans with the list of matched fans.
 */
package cn.mirevo.scrm.weixin.message.dto.resp;

import cn.mirevo.scrm.weixin.message.dto.FansSimpleDto;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import lombok.Data;

import java.util.List;

@Data
public class ComplexSearchResp {
    PageDto matchFansPageDto;
    List<FansSimpleDto> fansList;
}
