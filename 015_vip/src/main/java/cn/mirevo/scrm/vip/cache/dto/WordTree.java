/*
 * Builds a character trie for finding dictionary words inside text. Each node maps the next
 * character to a child node, and isEnd marks that the path from the root to this node spells a
 * whole word. addWord and addWords grow the paths, and checkWord walks them from one start index.
 * isContainsWord and getMatchedWords repeat that walk from every index of the text, the first
 * stopping at the shortest word per start and the second collecting every word found.
 */
package cn.mirevo.scrm.vip.cache.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.Data;

/**
 * 敏感词Map
 */
@Data
public class WordTree implements Serializable {
    private static final long serialVersionUID=1L;
    /**
     * 最小匹配规则
     */
    public static final int MIN_MATCH_TYPE = 1;
    /**
     * 最大匹配规则
     */
    public static final int MAX_MATCH_TYPE = 2;

    /**
     * 是否是最后一个
     */
    private boolean isEnd;
    /**
     * An empty map on the root means no words have been added, which the lookups treat as no
     * match.
     */
    private HashMap<Character, WordTree> next;

    public WordTree() {
        next = new HashMap<>();
    }

    /**
     * 获取敏感词数据
     */
    public WordTree(Collection<String> words) {
        next = new HashMap<>();
        for(String word : words){
            addWord(word);
        }
    }

    public void addWords(Collection<String> words){
        for(String word : words){
            addWord(word);
        }
    }


    /**
     * 增加词
     */
    public void addWord(String word) {
        // Null and empty words are ignored, so the root itself is never marked as a word end.
        if(word == null || word.isEmpty()){
            return;
        }

        WordTree cur = this;
        int len = word.length();
        for(int i = 0; i < len; ++i){
            char keyChar = word.charAt(i);
            WordTree tree = cur.next.get(keyChar);
            if(tree == null){
                tree = new WordTree();
                cur.next.put(keyChar, tree);
            }
            cur = tree;
            // Only the node of the last character is marked, so words sharing a prefix share
            // nodes: "ab" and "abc" use the same a and b nodes, with b and c both marked as ends.
            if(i == len -1){
                cur.isEnd = true;
            }
        }
    }

    @JsonIgnore
    public boolean isEmpty(){
        return next.isEmpty();
    }

    /**
     * 检查文字中是否包含敏感字符
     *
     * @param txt   文字
     * @param beginIndex   开始的位置
     * @param matchType   匹配规则 1：最小匹配规则，2：最大匹配规则
     * @return 如果存在，则返回匹配到的长度，否则就返回0
     */
    public int checkWord(String txt, int beginIndex, int matchType) {
        // The result comes from matchLength alone, which stays 0 unless an end node is reached.
        boolean flag = false;
        WordTree cur = this;
        int length = txt.length();
        int curLength = 0;
        int matchLength = 0;
        for (int i = beginIndex; i < length; i++) {
            char word = txt.charAt(i);
            // 获取指定key
            cur = cur.next.get(word);
            // The walk stops at the first character with no child, so only contiguous text from
            // beginIndex can match.
            if (cur == null) {
                break;
            }
            // 存在，则判断是否为最后一个
            curLength++;
            if (cur.isEnd) {
                // 找到了一个词
                flag = true;
                matchLength = curLength;
                // 最小规则，直接返回,最大规则还需继续查找
                if (MIN_MATCH_TYPE == matchType) {
                    break;
                }
            }
        }
        if (!flag) {
            curLength = 0;
        }
        return matchLength;
    }

    /**
     * 判断文字是否包含敏感字符
     * @param txt   文字
     * @return 若包含返回true，否则返回false
     */
    public boolean isContainsWord(String txt){
        if(txt == null || txt.isEmpty()){
            return false;
        }

        if(next.isEmpty()){
            return false;
        }

        boolean flag = false;
        // Every start index is checked without stopping early, and the result is true if any start
        // yields a word.
        for (int i = 0; i < txt.length(); i++) {
            int matchFlag = this.checkWord(txt, i, MIN_MATCH_TYPE);
            if (matchFlag > 0) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 获取文字中的敏感词(多组)
     */
    public List<String> getMatchedWords(String txt){
        Set<String> matched = new LinkedHashSet<>();
        if(txt == null || txt.isEmpty()){
            return Collections.emptyList();
        }
        if(next.isEmpty()){
            return Collections.emptyList();
        }

        int length = txt.length();
        for (int i = 0; i < length; ++i) {
            // Each start index restarts at the root, so overlapping words are found separately.
            WordTree cur = this;
            //初始化curLength
            int curLength = 0;
            for (int k = i; k < length; k++) {
                char word = txt.charAt(k);
                // 获取指定key
                cur = cur.next.get(word);
                if (cur == null) {
                    break;
                }
                // 存在，则判断是否为最后一个
                ++curLength;
                if (cur.isEnd) {
                    // All word ends along one walk are recorded, e.g. words "ab" and "abc" in text
                    // "abc" add both from index 0.
                    String curWord = txt.substring(i, i+curLength);
                    matched.add(curWord);
                }
            }
        }
        // The linked set drops repeated occurrences of a word and keeps the order of first
        // discovery, by start index and then by length.
        return Lists.newArrayList(matched);
    }
}
