/*
 * Request holding a field-name filter and paging settings for custom fields.
 */
package cn.mirevo.scrm.contract.dto.req;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import lombok.Data;

@Data
public class CustomFieldReqDto {

    private String fieldName;

    private PageDto pageDto;
}
