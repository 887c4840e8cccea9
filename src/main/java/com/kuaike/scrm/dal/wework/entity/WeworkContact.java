package com.kuaike.scrm.dal.wework.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Data;

/**
 * An external contact of a corp, the customer it is bound to and its device digit id.
 */
@Data
@Table(name = "wework_contact")
public class WeworkContact {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long bizId;
    private String corpId;
    private String contactId;
    private String name;
    private String customerNum;
    private String weworkDigitId;
}
