package com.kuaike.common.utils.lang;

import org.springframework.beans.BeanUtils;

/**
 * Copies beans by property name.
 */
public final class BeanUtil {

    private BeanUtil() {
    }

    /** A new target with the source's properties of the same name copied. */
    public static <T> T convert(Object source, Class<T> targetClass) {
        if (source == null) {
            return null;
        }
        T target = BeanUtils.instantiateClass(targetClass);
        BeanUtils.copyProperties(source, target);
        return target;
    }
}
