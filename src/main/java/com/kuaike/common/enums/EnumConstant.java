package com.kuaike.common.enums;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The value and description of an {@link EnumService} constant, as returned to a caller.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EnumConstant implements Serializable {

    private static final long serialVersionUID = 1L;

    private int value;

    private String desc;

    /**
     * Null for a null constant, e.g. an unknown stored code.
     */
    public static EnumConstant from(EnumService enumService) {
        if (enumService == null) {
            return null;
        }
        return new EnumConstant(enumService.getValue(), enumService.getDesc());
    }
}
