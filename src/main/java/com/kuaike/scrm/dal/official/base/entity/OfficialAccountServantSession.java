package com.kuaike.scrm.dal.official.base.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 客服会话: who serves a client session (a staff member or the system), within the client session
 */
@Data
@Table(name = "official_account_servant_session")
public class OfficialAccountServantSession {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long clientSessionId;

    private Long userId;

    private Integer type;

    private Integer status;

    private Date latestTime;

    private Date expireTime;

    private Date newMsgTime;

    private Integer isDel;

    private Date createTime;

    private Date updateTime;
}
