/*
 * Caches auto-reply lookup data: exact messages mapped to a reply id, fuzzy words mapped to lists
 * of reply ids, a character trie of the fuzzy words, and reply ids mapped to replies. Callers fold
 * batches in with merge, then call match per message. match tries the exact map first, then scans
 * the message with the trie and resolves each found word's ids to replies.
 */
package cn.mirevo.scrm.vip.cache.dto;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;

@Data
public class CachedReplyData implements Serializable {
    private static final long serialVersionUID = 1L;
    private Map<String, List<String>> fuzzyMatched = Maps.newConcurrentMap();
    private Map<String, String> accurateMatched = Maps.newConcurrentMap();
    private Map<String, CachedReplyMsg> idToReplyMap = Maps.newConcurrentMap();
    private WordTree fuzzyDict = new WordTree();

    public void merge(Map<String, String> accurateMatched,
                      Set<String> dict,
                      Map<String, List<String>> wordToReplyIds,
                      Map<String, CachedReplyMsg> idToReplyMap){
        this.accurateMatched.putAll(accurateMatched);
        // An absent word stores the incoming list object itself, while an existing word has the
        // new ids appended, so repeated ids across merges are kept and the stored list is shared
        // with the caller.
        wordToReplyIds.forEach((key, value) -> {
            List<String> list = this.fuzzyMatched.get(key);
            if (list == null) {
                this.fuzzyMatched.put(key, value);
            } else {
                list.addAll(value);
            }
        });
        fuzzyDict.addWords(dict);
        this.idToReplyMap.putAll(idToReplyMap);
    }

    public MatchedResult match(String message) {
        MatchedResult result = new MatchedResult();
        //先尝试精确匹配
        String id = accurateMatched.get(message);
        if (id != null) {
            CachedReplyMsg r = idToReplyMap.get(id);
            // An exact hit whose id has no reply falls through to fuzzy matching rather than
            // returning.
            if (r != null) {
                //精确匹配只需要简单的设置下相关的词
                result.add(message, r);
                // 精准匹配到数据就直接返回
                return result;
            }
        }
        // 再尝试模糊匹配
        if(!fuzzyDict.isContainsWord(message)){
            // The shared EMPTY instance is returned here, so callers must not add to the result.
            return MatchedResult.EMPTY;
        }
        List<String> words = fuzzyDict.getMatchedWords(message);
        for(String w : words){
            List<String> ids = fuzzyMatched.get(w);
            List<CachedReplyMsg> list = new ArrayList<>();
            for(String rid : ids){
                CachedReplyMsg r = idToReplyMap.get(rid);
                // Ids without a cached reply are skipped, so a word may carry an empty list.
                if(r != null){
                    list.add(r);
                }
            }
            result.add(w, list);
        }
        return result;
    }
}
