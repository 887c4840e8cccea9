/*
 * Declares keyword lookups for one appId or many, a modify call that also receives the acting
 * userId, and a separate validate step for keyword sets.
 */
package cn.mirevo.scrm.weixin.officialAccount.service;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface KeywordService {
    List<String> queryByAppId(String appId);

    Map<String, List<String>> queryByAppIds(Collection<String> appIds);

    void modify(String appId, Collection<String> newKeywords, Long userId);

    /**
     * 关键字校验
     */
    void validate(Collection<String> newKeywords);
}
