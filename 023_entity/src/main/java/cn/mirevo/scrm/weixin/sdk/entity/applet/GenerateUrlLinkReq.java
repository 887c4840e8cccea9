package cn.mirevo.scrm.weixin.sdk.entity.applet;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * @see <a href="https://developers.weixin.qq.com/miniprogram/dev/OpenApiDoc/qrcode-link/url-link/generateUrlLink.html">获取小程序 URL Link</a>
 */
@Data
public class GenerateUrlLinkReq {

    /**
     * 通过 URL Link 进入的小程序页面路径，必须是已经发布的小程序存在的页面，不可携带 query。path 为空时会跳转小程序主页。
     */
    private String path;
    /**
     * 通过 URL Link 进入小程序时的 query，最大1024个字符，只支持数字，大小写英文以及部分特殊字符：!#$&'()*+,/:;=?@-._~%
     * path 和 query 的总长度不能超过1024个字符。一个汉字占3个字符，一个数字或字母占1个字符。
     */
    private String query;
    /**
     * 生成的 URL Link 类型，到期失效：true，永久有效：false
     */
    @JsonProperty("is_expire")
    private Boolean isExpire;
    /**
     * 到期失效的 URL Link 的失效类型，失效时间：1，失效间隔天数：2
     */
    @JsonProperty("expire_type")
    private Integer expireType;
    /**
     * 到期失效的 URL Link 的失效时间，为 Unix 时间戳。生成的到期失效 URL Link 在该时间前有效。最长有效期为1年。is_expire 为 true 且 expire_type 为 1 时必填
     */
    @JsonProperty("expire_time")
    private Integer expireTime;
    /**
     * 到期失效的URL Link的有效间隔天数。生成的到期失效 URL Link 在该间隔时间到达前有效。最长有效间隔天数为365天。
     * is_expire 为 true 且 expire_type 为 2 时必填
     */
    @JsonProperty("expire_interval")
    private Integer expireInterval = 180;

    /**
     * 跳转小程序类型：developer为开发版；trial为体验版；formal为正式版；默认为正式版
     */
    @JsonProperty("env_version")
    private String envVersion;

}
