/*
 * Raw follow-up content and its parameters, each kept as a string.
 */
package cn.mirevo.customer.center.dto.req.follow;

import lombok.Data;

/**
 * 跟进记录的原始内容与参数（JSON）
 */
@Data
public class JsonContentDto {

    private String content;

    private String params;
}
