package cn.mirevo.scrm.weixin.autoreply.dto.resp;

import lombok.Data;

/**
 * The material an auto-reply sends.
 */
@Data
public class SimpleMaterialDto {

    private Long id;

    private String title;

    private String url;

    private String type;
}
