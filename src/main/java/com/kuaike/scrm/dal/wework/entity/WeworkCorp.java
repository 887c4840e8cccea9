package com.kuaike.scrm.dal.wework.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Data;

/**
 * A WeChat Work corp authorised to the service.
 */
@Data
@Table(name = "wework_corp")
public class WeworkCorp {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String corpId;
    private String name;
    private Integer agentId;
    /** The secret of the corp's own application. */
    private String secret;
}
