package cn.mirevo.scrm.weixin.sdk.entity.shop.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * &description 法人身份证信息
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class IdCardInfo {

    /**
     * 头像面
     */
    @JsonProperty("portrait_pic_file")
    private PicFile portraitPicFile;

    /**
     * 国徽面
     */
    @JsonProperty("nation_pic_file")
    private PicFile nationPicFile;

    /**
     * 姓名
     */
    @JsonProperty("id_card_name")
    private String idCardName;

    /**
     * 身份证号码
     */
    @JsonProperty("id_card_number")
    private String idCardNumber;

    /**
     * 起始时间
     */
    @JsonProperty("start_date")
    private String startDate;

    /**
     * 结束时间
     */
    @JsonProperty("end_date")
    private String endDate;
}
