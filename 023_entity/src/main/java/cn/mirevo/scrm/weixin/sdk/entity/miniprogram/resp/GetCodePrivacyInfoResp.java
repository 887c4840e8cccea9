package cn.mirevo.scrm.weixin.sdk.entity.miniprogram.resp;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import com.fasterxml.jackson.annotation.JsonAlias;

import lombok.Data;

import java.util.List;

/**
 * 获取小程序隐私接口检测结果
 * https://developers.weixin.qq.com/miniprogram/dev/OpenApiDoc/privacy/getCodePrivacyInfo.html
 */
@Data
public class GetCodePrivacyInfoResp extends ErrorCode {
    /**
     * 未获得隐私权限列表
     */
    @JsonAlias("without_auth_list")
    private List<String> withoutAuthList;
    /**
     * 在客户隐私保护指引里没有声明的接口列表
     */
    @JsonAlias("without_conf_list")
    private List<String> withoutConfList;
}
