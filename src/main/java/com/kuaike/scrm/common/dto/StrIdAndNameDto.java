/*
 * A serializable pair of a string id and its display name, with no-argument and all-arguments
 * constructors generated by Lombok.
 */
package com.kuaike.scrm.common.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A string id with its display name.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class StrIdAndNameDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;
}
