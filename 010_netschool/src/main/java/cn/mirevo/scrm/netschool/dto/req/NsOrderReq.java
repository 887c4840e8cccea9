package cn.mirevo.scrm.netschool.dto.req;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 网校订单信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class NsOrderReq extends NsBaseReq {

    /**
     * 收货人手机号
     */
    private String mobile;

    /**
     * scrm订单号
     */
    @JsonProperty("scrm_order_number")
    private String scrmOrderNumber;

    /**
     * 支付状态
     */
    @JsonProperty("pay_status")
    private Integer payStatus;

    /**
     * 商品id
     */
    @JsonProperty("shop_id")
    private Long shopId;

    /**
     * 商品类型
     */
    @JsonProperty("shop_type")
    private Integer shopType;

    /**
     * 实付价格
     */
    @JsonProperty("paid_price")
    private Long paidPrice;

    /**
     * 省份
     */
    @JsonProperty("province_name")
    private String provinceName;

    /**
     * 城市
     */
    @JsonProperty("city_name")
    private String cityName;

    /**
     * 地区县
     */
    @JsonProperty("district_name")
    private String districtName;

    /**
     * 收货地址
     */
    private String address;

    /**
     * 物流手机号
     */
    @JsonProperty("logistic_mobile")
    private String logisticMobile;

    /**
     * 物流收货人姓名
     */
    @JsonProperty("logistic_consignee")
    private String logisticConsignee;

    /**
     * 支付方式
     */
    @JsonProperty("pay_type")
    private Integer payType;

    /**
     * 商品数量
     */
    @JsonProperty("product_number")
    private Integer productNumber;

    /**
     * 创建时间
     */
    @JsonProperty("created_at")
    private Long createdAt;

    /**
     * 支付时间
     */
    @JsonProperty("payed_time")
    private Long payedTime;

    /**
     * 小程序id
     */
    @JsonProperty("app_id")
    private String appId;

    /**
     * 微信id
     */
    @JsonProperty("open_id")
    private String openId;

    /**
     * 微信唯一id
     */
    @JsonProperty("union_id")
    private String unionId;

}
