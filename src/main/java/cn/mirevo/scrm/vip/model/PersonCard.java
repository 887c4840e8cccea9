package cn.mirevo.scrm.vip.model;

import lombok.Data;

import java.io.Serializable;

/**
 * A contact card or customer-service card sent in a chat.
 */
@Data
public class PersonCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String corpId;
    private String name;
    private String corpName;
    private String avatar;
    private String kfUrl;
}
