package cn.mirevo.scrm.weixin.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the HTML content of news materials.
 */
public final class NewMaterialUtils {

    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]*?\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']",
            Pattern.CASE_INSENSITIVE);

    private NewMaterialUtils() {
    }

    /**
     * The src of each img tag, in order.
     */
    public static String[] getImgs(String content) {
        List<String> images = new ArrayList<>();
        Matcher matcher = IMG_SRC.matcher(content);
        while (matcher.find()) {
            images.add(matcher.group(1));
        }
        return images.toArray(new String[0]);
    }
}
