/*
 * Request body for submitting mini program code for audit; it only holds data, with Jackson
 * mapping each field to a snake_case key and Lombok's @Data supplying getters, setters, equals,
 * hashCode and toString.
 */
package cn.mirevo.scrm.weixin.sdk.entity.miniprogram.req;

import cn.mirevo.scrm.weixin.sdk.entity.miniprogram.dto.AuditItemListDto;
import cn.mirevo.scrm.weixin.sdk.entity.miniprogram.dto.AuditPreviewInfoDto;
import cn.mirevo.scrm.weixin.sdk.entity.miniprogram.dto.AuditUgcDeclareDto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

/**
 * Unlike the scheme request it has no validate method, so the list, the nested objects and the
 * strings may all stay null.
 */
@Data
public class SubmitAuditReq {

    /**
     * 提审的服务类目和标签
     */
    @JsonProperty("item_list")
    private List<AuditItemListDto> itemList;

    /**
     * 小程序预览图片
     */
    @JsonProperty("preview_info")
    private AuditPreviewInfoDto previewInfo;

    /**
     * 代码版本描述
     */
    @JsonProperty("version_desc")
    private String versionDesc;

    /**
     * 反馈内容
     */
    @JsonProperty("feedback_info")
    private String feedbackInfo;

    /**
     * 反馈内容备注
     */
    @JsonProperty("feedback_stuff")
    private String feedbackStuff;

    /**
     * ugc 声明对象
     */
    @JsonProperty("ugc_declare")
    private AuditUgcDeclareDto ugcDeclare;

    /**
     * 订单路径
     */
    @JsonProperty("order_path")
    private String orderPath;

}
