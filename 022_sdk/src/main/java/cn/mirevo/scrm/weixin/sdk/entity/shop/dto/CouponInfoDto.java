package cn.mirevo.scrm.weixin.sdk.entity.shop.dto;

import com.fasterxml.jackson.annotation.JsonAlias;

import java.util.List;

import lombok.Data;

/**
 * &chapter 用户领券的券信息
 */
@Data
public class CouponInfoDto {

    /**
     * 券 ID 列表
     */
    @JsonAlias("coupon_id")
    private List<String> couponId;
}
