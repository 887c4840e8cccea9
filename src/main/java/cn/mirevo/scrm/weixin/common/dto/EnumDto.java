package cn.mirevo.scrm.weixin.common.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The code and description of an enum constant whose code is a string.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EnumDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String value;

    private String desc;
}
