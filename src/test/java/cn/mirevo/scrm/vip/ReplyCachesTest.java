/*
 * Checks the keyword and account caches after the scheduler picks up a new version, and the
 * per-contact reply menu kept in the option cache. The first test writes rows directly, bumps a
 * cache's version and polls until the reload shows. The second test works only through the option
 * cache service.
 */
package cn.mirevo.scrm.vip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.mirevo.scrm.vip.cache.dto.CachedOption;
import cn.mirevo.scrm.vip.cache.dto.CachedReplyMsg;
import cn.mirevo.scrm.vip.cache.dto.MatchedResult;
import cn.mirevo.scrm.vip.cache.service.BlacklistCacheService;
import cn.mirevo.scrm.vip.cache.service.ReplyOptionCacheService;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Job 1: the reply caches, loaded at start and reloaded by the scheduler when their version changes. */
class ReplyCachesTest extends VipTest {

    @Autowired
    private ReplyOptionCacheService replyOptionCache;
    @Autowired
    private BlacklistCacheService blacklistCache;

    /**
     * Polls up to 80 times at 250 ms, about 20 s in all, then asserts once more so that a reload
     * landing during the last sleep still passes.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 80 && !done.getAsBoolean(); i++) {
            Thread.sleep(250);
        }
        assertTrue(done.getAsBoolean(), "not reloaded within 20 s");
    }

    /**
     * Stores one reply with its keyword row and its account row, taking the largest id in the
     * table as the new reply's id. Type 1 is expected to match the whole text and type 2 any
     * comma-separated word inside it.
     */
    private long reply(String keyword, int type, String message) {
        jdbc.update("insert into vip_auto_reply(biz_id, relation_type, reply_type, request, message) values (?, 1, 1, ?, ?)",
                bizId, keyword, message);
        long id = jdbc.queryForObject("select max(id) from vip_auto_reply", Long.class);
        jdbc.update("insert into vip_auto_reply_word(auto_reply_id, keyword, type) values (?, ?, ?)", id, keyword, type);
        jdbc.update("insert into vip_auto_reply_wework(auto_reply_id, wework_id) values (?, ?)", id, robot);
        return id;
    }

    @Test
    void scheduledRefreshLoadsNewVersions() throws Exception {
        // The three-argument seed neither opens the app nor refreshes the cache, so the account is
        // not yet known to it.
        seedAccount(bizId, robot, userNum);
        assertFalse(accountCache.isRobot(robot));
        accountCache.newVersion();
        await(() -> accountCache.isRobot(bizId, robot));
        assertEquals("cd" + bizId, accountCache.get(robot).getCorpDigitId());
        assertEquals(userNum, accountCache.get(robot).getWeworkUserNum());

        long accurate = reply("你好", 1, "[]");
        long fuzzy = reply("价格,价钱", 2, "[]");
        keywordCache.newVersion();
        await(() -> !keywordCache.match(bizId, robot, "你好").isEmpty());
        assertEquals(String.valueOf(accurate), keywordCache.match(bizId, robot, "你好").getList().get(0).getId());
        MatchedResult hit = keywordCache.match(bizId, robot, "这个价钱贵吗");
        assertEquals(List.of("价钱"), hit.getWords());
        assertEquals(String.valueOf(fuzzy), hit.getList().get(0).getId());
        // An exact keyword does not match longer text, and matches are scoped to their business.
        assertTrue(keywordCache.match(bizId, robot, "你好吗").isEmpty());
        assertTrue(keywordCache.match(bizId + 1, robot, "你好").isEmpty());
        assertFalse(blacklistCache.inBlacklist(bizId, "anyone"));
    }

    @Test
    void replyMenuIsKeptPerContact() {
        CachedReplyMsg a = new CachedReplyMsg();
        a.setReplyId(1L);
        a.setDesc("价格");
        CachedReplyMsg b = new CachedReplyMsg();
        b.setReplyId(2L);
        b.setDesc("地址");
        String key = replyOptionCache.getReplyOptionKey(bizId, robot, "c1");
        // Options are numbered from 1 in list order, one per line, under the prompt.
        assertEquals("请选择\n1. 价格\n2. 地址", replyOptionCache.buildOptions("请选择", List.of(a, b)));
        replyOptionCache.cache(key, robot, bizId, "多少钱在哪", List.of(a, b));

        CachedOption menu = replyOptionCache.getCachedOption(key);
        assertEquals("多少钱在哪", menu.getText());
        // Choosing "2" is expected to give the entry with id "2"; "3" lies beyond the two entries
        // and gives null.
        assertEquals("2", replyOptionCache.getValidOption(menu, "2").getId());
        assertNull(replyOptionCache.getValidOption(menu, "3"));
        // Clearing by business, account and contact removes the entry stored under the key built
        // from those same three values.
        replyOptionCache.clearCache(bizId, robot, "c1");
        assertNull(replyOptionCache.getCachedOption(key));
    }
}
