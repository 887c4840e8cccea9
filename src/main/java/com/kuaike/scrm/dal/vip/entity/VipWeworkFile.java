package com.kuaike.scrm.dal.vip.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Data;

/**
 * A file (image, voice, video ...) of a hosted account's message, by the message's unique id.
 */
@Data
@Table(name = "vip_wework_file")
public class VipWeworkFile {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String uniqueId;
    private String corpId;
    private String fileUrl;
    private String transcodeFileUrl;
    private Integer status;
}
