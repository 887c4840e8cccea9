package com.kuaike.scrm.dal.permission.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A user of the system.
 */
@Data
@Table(name = "user")
public class User {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String name;
    private String num;
    private Long bizId;
    private Long nodeId;
    /** 1: an admin of the business. */
    private Integer isAdmin;
}
