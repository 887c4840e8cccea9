/*
 * Checks that WxEmojiUtils turns Softbank private-use emoji characters into Unicode and back,
 * including repeated emoji, a surrogate pair and a two-pair sequence that encodes to one
 * character, and leaves blank text unchanged.
 */
package cn.mirevo.scrm.weixin.sdk;

import static org.assertj.core.api.Assertions.assertThat;

import cn.mirevo.scrm.weixin.sdk.emoji.WxEmojiUtils;

import org.junit.jupiter.api.Test;

class WxEmojiUtilsTest {

    @Test
    void softbankAndUnicodeEmojiConvertBothWays() {
        String softbank = "hi \uE415\uE415 \uE04A";
        String unicode = WxEmojiUtils.decode(softbank);

        assertThat(unicode).isEqualTo("hi \uD83D\uDE04\uD83D\uDE04 \u2600");
        assertThat(WxEmojiUtils.containsSoftbankEmoji(softbank)).isTrue();
        assertThat(WxEmojiUtils.containsUnicodeEmoji(unicode)).isTrue();
        assertThat(WxEmojiUtils.encode("\uD83D\uDE04 \uD83C\uDDEF\uD83C\uDDF5")).isEqualTo("\uE415 \uE50B");
        assertThat(WxEmojiUtils.decode("  ")).isEqualTo("  ");
    }
}
