/*
 * Holds an organization code record whose snake_case JSON keys Jackson maps onto these fields;
 * Lombok generates the accessors and both constructors.
 */
package cn.mirevo.scrm.weixin.sdk.entity.shop.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class OrganizationCodeInfo {
    @JsonProperty("pic_file")
    private PicFile picFile;
    @JsonProperty("organization_code")
    private String organizationCode;
    /**
     * Both dates stay raw strings; nothing here parses or checks them.
     */
    @JsonProperty("start_date")
    private String startDate;
    @JsonProperty("end_date")
    private String endDate;
}
