package cn.mirevo.link.service.push.request;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * Messages to push into one chat (type 1: group, else a person) of a hosted account.
 */
@Data
public class BatchPushMessageReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer opPlatform;
    private String weworkId;
    private Long bizId;
    private String corpId;
    private String targetId;
    private Integer type;
    private List<BaseSendReq> list;
}
