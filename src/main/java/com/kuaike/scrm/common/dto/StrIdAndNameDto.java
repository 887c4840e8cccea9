package com.kuaike.scrm.common.dto;

import lombok.Data;

import java.io.Serializable;

/**
 * An id and a name, both texts.
 */
@Data
public class StrIdAndNameDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
}
