package com.kuaike.scrm.dal.app.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * An application a business has bound, and whether it is open.
 */
@Data
@Table(name = "app_bindings")
public class AppBindings {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long bizId;
    private String appCode;
    private Integer isOpen;
}
