package cn.mirevo.scrm.vip.cache.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * A menu of replies sent to a contact: the text that raised it, the account that sent it and the options in order.
 */
@Data
public class CachedOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text;
    private String wId;
    private List<CachedReplyMsg> options;
}
