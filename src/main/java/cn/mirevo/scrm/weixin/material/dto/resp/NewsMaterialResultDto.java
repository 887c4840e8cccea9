/*
 * A Lombok data holder whose getters, setters, equals, hashCode and toString are generated for its
 * six fields.
 */
package cn.mirevo.scrm.weixin.material.dto.resp;

import com.kuaike.common.enums.EnumConstant;

import lombok.Data;

/**
 * 图文素材的一篇文章, with its copyright check once mass-sent
 */
@Data
public class NewsMaterialResultDto {

    private Long id;

    private String title;

    private String digest;

    private String cover;

    private String url;

    private EnumConstant checkState;
}
