/*
 * Converts emoji in strings between a private-use code range (called softbank in the docs) and
 * standard Unicode emoji, using one mapping table loaded from the classpath resource
 * emoji.properties when the class loads. The static block fills DECODE_MAP from the file and
 * ENCODE_MAP as its inverse. decode and encode pass a regex and one of these maps to replace, and
 * the containsX methods pass the same regexes to contains. All state is static and filled once, so
 * the maps must be loaded before any call.
 */
package cn.mirevo.scrm.weixin.sdk.emoji;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WxEmojiUtils {
    private static final Logger log = LoggerFactory.getLogger(WxEmojiUtils.class);

    private WxEmojiUtils() {
    }

    /**
     * One character in U+E001–U+E5FF; each match is looked up as a DECODE_MAP key.
     */
    private static final String DECODE_REGEX = "[\\uE001-\\uE5FF]";
    private static final Map<String, String> DECODE_MAP = new HashMap<>();

    /**
     * Each range is written as a surrogate pair, so it matches supplementary code points.
     * Alternation tries the two-character branch first, so two adjacent code points from the first
     * range become one key before single matches are tried.
     */
    private static final String ENCODE_REGEX = "[\\uD83C\\uDDE0-\\uD83C\\uDDFF][\\uD83C\\uDDE0-\\uD83C\\uDDFF]|"
            + "[\\uD83C\\uDC00-\\uD83C\\uDFFF]|"
            + "[\\uD83D\\uDC00-\\uD83D\\uDFFF]";
    private static final Map<String, String> ENCODE_MAP = new HashMap<>();

    static {
        // load emoji.properties
        Properties prop = new Properties();
        // If reading fails, the IOException is only logged and the maps may stay empty or partial,
        // so encode and decode then return input unchanged.
        try (InputStream in = WxEmojiUtils.class.getResourceAsStream("/emoji.properties")) {
            prop.load(in);
            prop.entrySet().forEach(it -> {
                String key = (String) it.getKey();
                String value = (String) it.getValue();
                DECODE_MAP.put(key, value);
                // The maps are built as inverses of each other; if two keys share one value, only
                // one of them survives in ENCODE_MAP.
                ENCODE_MAP.put(value, key);
            });
        } catch (IOException e) {
            log.error("load properties failed", e);
        }

    }


    /**
     * 替换字符串
     *
     * @param source sourceString
     * @param regex  regex
     * @param map    replace map
     * @return the source string with every match found in the map replaced
     */
    public static String replace(String source, String regex, Map<String, String> map) {
        // Null, empty and whitespace-only input is returned as is, without running the regex.
        if (source == null || source.trim().length() == 0) {
            return source;
        }
        // 处理emoji
        if (source.length() > 0) {
            Map<String, String> tmpMap = new HashMap<String, String>();
            Pattern emoji = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            Matcher m = emoji.matcher(source);
            // Matches without a map entry are skipped, and repeated matches collapse into one
            // tmpMap entry.
            while (m.find()) {
                String key = m.group();
                String value = map.get(key);
                if (value != null) {
                    tmpMap.put(key, value);
                }
            }
            // 替换
            if (!tmpMap.isEmpty()) {
                for (Map.Entry<String, String> entry : tmpMap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    source = source.replace(key, value);
                }
            }
        }
        return source;
    }

    /**
     * 是否包含regex
     *
     * @param source sourceString
     * @param regex  regex
     */
    public static boolean contains(String source, String regex) {
        boolean result = false;
        // Unlike replace, whitespace-only input is still scanned; null or empty gives false.
        if (source != null && source.length() > 0) {
            Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(source);

            if (m.find()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * decode
     *
     * @param source sourceString
     * @return the source string with softbank emoji replaced by unicode emoji
     */
    public static String decode(String source) {
        return replace(source, DECODE_REGEX, DECODE_MAP);
    }

    /**
     * encode
     *
     * @param source sourceString
     * @return the source string with unicode emoji replaced by softbank emoji
     */
    public static String encode(String source) {
        return replace(source, ENCODE_REGEX, ENCODE_MAP);
    }

    /**
     * 是否包含软银emoji表情
     */
    public static boolean containsSoftbankEmoji(String source) {
        return contains(source, DECODE_REGEX);
    }

    /**
     * 是否包含unicode emoji表情
     */
    public static boolean containsUnicodeEmoji(String source) {
        return contains(source, ENCODE_REGEX);
    }
}
