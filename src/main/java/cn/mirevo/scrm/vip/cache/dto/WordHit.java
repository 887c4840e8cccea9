package cn.mirevo.scrm.vip.cache.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * A keyword found in a message and the replies configured for it.
 */
@Getter
@ToString
@AllArgsConstructor
public class WordHit {

    private final String word;
    private final List<CachedReplyMsg> list;

    /** The first reply of the keyword, or null when it has none. */
    public CachedReplyMsg first() {
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
