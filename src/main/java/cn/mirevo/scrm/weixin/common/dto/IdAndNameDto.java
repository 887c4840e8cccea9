/*
 * A serializable pair of a Long id and a name. Lombok generates its accessors, an empty
 * constructor and an all-fields constructor.
 */
package cn.mirevo.scrm.weixin.common.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class IdAndNameDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;
}
