/*
 * Request body naming the account's two industries; Jackson writes the fields as industry_id1 and
 * industry_id2, and the all-args constructor takes them in that order.
 */
package cn.mirevo.scrm.weixin.sdk.entity.template;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 设置所属行业
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SetIndustry implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("industry_id1")
    private String industryId1;

    @JsonProperty("industry_id2")
    private String industryId2;
}
