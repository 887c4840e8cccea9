package cn.mirevo.scrm.weixin.sdk.entity.shop.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * &description 营业执照
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class BusiLicense {

    /**
     * 营业执照类型
     */
    @JsonProperty("license_type")
    private Integer licenseType;

    /**
     * 营业执照照片
     */
    @JsonProperty("pic_file")
    private PicFile picFile;

    /**
     * 营业执照注册号
     */
    @JsonProperty("registration_num")
    private String registrationNum;

    /**
     * 营业执照商户名称
     */
    @JsonProperty("merchant_name")
    private String merchantName;

    /**
     * 营业执照法定代表人姓名
     */
    @JsonProperty("legal_representative")
    private String legalRepresentative;

    /**
     * 营业执照登记地址
     */
    @JsonProperty("registered_addrs")
    private String registeredAddrs;

    /**
     * 营业执照起始时间
     */
    @JsonProperty("start_date")
    private String startDate;

    /**
     * 营业执照失效时间
     */
    @JsonProperty("end_date")
    private String endDate;
}
