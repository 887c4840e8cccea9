package cn.mirevo.scrm.weixin.utils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Cleans request collections.
 */
public final class FilterUtils {

    private FilterUtils() {
    }

    /**
     * A new modifiable set of the elements without nulls and blank strings; empty for null.
     */
    public static <T> Set<T> filterSet(Collection<T> collection) {
        Set<T> result = new HashSet<>();
        if (collection == null) {
            return result;
        }
        for (T item : collection) {
            if (item == null || (item instanceof CharSequence && ((CharSequence) item).toString().trim().isEmpty())) {
                continue;
            }
            result.add(item);
        }
        return result;
    }
}
