package com.kuaike.scrm.common.service.dto;

import lombok.Data;

/**
 * A customer of an imported batch: name and phone.
 */
@Data
public class CustomerDto {

    private String name;
    private String phone;
}
