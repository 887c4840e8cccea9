package com.kuaike.scrm.dal.wework.entity;

import java.util.Date;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Data;

/**
 * An operation asked of the device platform and its result as the platform reported it (status 3: finished with the response body {code, msg}).
 */
@Data
@Table(name = "link_op_log")
public class LinkOpLog {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String requestId;
    private Long bizId;
    private String weworkId;
    private Integer opType;
    private Integer status;
    private String requestBody;
    private String responseBody;
    private Date createTime;
    private Date updateTime;
}
