/*
 * Maps a package row, which names a package and the system it belongs to; PackageMapper reads it
 * to get system ids.
 */
package com.kuaike.scrm.dal.system.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 套餐及其所属系统
 */
@Data
@Table(name = "package")
public class Package {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;

    private Long systemId;
}
