/*
 * Response describing one template key by key, name and starting page, with Lombok-generated
 * accessors.
 */
package cn.mirevo.scrm.contract.dto.resp;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@Getter
@Setter
public class TemplateKeyRespDto {

    private String key;

    private String name;

    private Integer pageBegin;

    /**
     * xs and ys are held as strings, not numeric types.
     */
    private String xs;

    private String ys;
}
