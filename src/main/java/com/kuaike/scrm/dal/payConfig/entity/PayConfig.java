/*
 * Maps a pay_config row, which holds one business's settings for one pay channel named by payType;
 * PayConfigMapper finds it by bizId and payType. Lombok @Data supplies the accessors, and
 * Serializable lets the object be serialized.
 */
package com.kuaike.scrm.dal.payConfig.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A business's merchant settings of one pay channel.
 */
@Data
@Table(name = "pay_config")
public class PayConfig implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String payType;

    private Integer open;

    private String payId;

    private String paySecret;

    private String payCertUrl;

    private String appId;

    private String appConfig;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
