package cn.mirevo.scrm.weixin.recommend.common.utils;

import java.util.Collection;
import java.util.TreeSet;

import org.apache.commons.codec.digest.DigestUtils;

public final class HashUtils {

    private HashUtils() {
    }

    /** One key for a set of keys, whatever their order. */
    public static String hash(Collection<String> keys) {
        return DigestUtils.md5Hex(String.join(",", new TreeSet<>(keys)));
    }
}
