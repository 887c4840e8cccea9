/*
 * Collects the words found in a message with the replies each one maps to. Every add appends to
 * words and hits in step, so the two lists stay index-aligned. getList flattens all hits into one
 * reply list without duplicates and caches it on the first call.
 */
package cn.mirevo.scrm.vip.cache.dto;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.ToString;

import org.apache.commons.collections.CollectionUtils;

@Getter
@ToString
public class MatchedResult {
    /**
     * This instance is shared, so adding to it would change every result that returns it.
     */
    public static final MatchedResult EMPTY = new MatchedResult();
    private final List<WordHit> hits = new ArrayList<>();
    private final List<String> words = new ArrayList<>();
    private List<CachedReplyMsg> list;

    public void add(WordHit wordHit) {
        words.add(wordHit.getWord());
        hits.add(wordHit);
    }

    public void add(String word, CachedReplyMsg msg) {
        words.add(word);
        hits.add(new WordHit(word, Collections.singletonList(msg)));
    }

    public void add(String word, List<CachedReplyMsg> list) {
        words.add(word);
        hits.add(new WordHit(word, list));
    }

    public List<CachedReplyMsg> getList() {
        // Once built, the list is reused, so hits added after the first call are not reflected.
        if (list != null) {
            return list;
        }
        if (hits.isEmpty()) {
            list = Collections.emptyList();
            return list;
        }
        // Equality is by reply id, so a reply hit by two words appears once, at the position of
        // its first hit, e.g. hits A:[r1,r2] and B:[r2,r3] give [r1,r2,r3].
        Set<CachedReplyMsg> set = new LinkedHashSet<>();
        for(WordHit r : hits){
            if(CollectionUtils.isNotEmpty(r.getList())) {
                set.addAll(r.getList());
            }
        }

        list = Lists.newArrayList(set);
        return list;
    }

    public boolean isEmpty() {
        return hits.isEmpty();
    }
}
