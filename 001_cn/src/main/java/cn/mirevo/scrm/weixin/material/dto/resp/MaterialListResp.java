/*
 * Response holding one page of material DTOs together with the paging details that describe that
 * page.
 */
package cn.mirevo.scrm.weixin.material.dto.resp;

import cn.mirevo.scrm.weixin.sdk.entity.material.dto.MaterialDto;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.util.List;

import lombok.Data;

@Data
public class MaterialListResp {
    List<MaterialDto> list;
    PageDto pageDto;
}
