/*
 * A serializable pair of a Long id and its name. The all-args constructor takes the id first, then
 * the name.
 */
package com.kuaike.common.dto.resp;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A numeric id with its display name.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class IdAndNameDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;
}
