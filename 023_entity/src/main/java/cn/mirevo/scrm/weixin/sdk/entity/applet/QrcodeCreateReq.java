package cn.mirevo.scrm.weixin.sdk.entity.applet;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * 获取小程序二维码
 * https://developers.weixin.qq.com/miniprogram/dev/OpenApiDoc/qrcode-link/qr-code/getQRCode.html
 */
@Data
public class QrcodeCreateReq {

    /**
     * 最大32个可见字符，只支持数字，大小写英文以及部分特殊字符：!#$&'()*+,/:;=?@-._~
     * 其它字符请自行编码为合法字符（因不支持%，中文无法使用 urlencode 处理，请使用其他编码方式）
     */
    private String scene;
    /**
     * 必须是已经发布的小程序存在的页面（否则报错），例如 pages/index/index，根路径前不要填加 /，
     * 不能携带参数（参数请放在scene字段里），如果不填写这个字段，默认跳主页面
     */
    private String page;

    /**
     * 是否检查page 是否存在，为 true 时 page 必须是已经发布的小程序存在的页面（否则报错）；
     * 为 false 时允许小程序未发布或者 page 不存在，
     * 但page 有数量上限（60000个）请勿滥用。
     */
    @JsonProperty("check_path")
    private Boolean checkPath = false;

    /**
     * 要打开的小程序版本。有效值：develop（开发版），trial（体验版），release（正式版）
     */
    @JsonProperty("env_version")
    private String envVersion;

    /**
     * 二维码的宽度，单位 px，最小 280px，最大 1280px
     */
    private Integer width = 280;

    /**
     * 自动配置线条颜色，如果颜色依然是黑色，则说明不建议配置主色调，默认 false
     */
    @JsonProperty("auto_color")
    private Boolean autoColor = false;
}
