package cn.mirevo.scrm.weixin.common.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The user who created or changed a record.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ModifierDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String nickName;
}
