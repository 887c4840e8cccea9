/*
 * Builds new instances of a target class by copying same-named properties with Spring's BeanUtils.
 * convert handles one object and convertToList handles a list of them.
 */
package com.kuaike.common.utils.lang;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * Copies beans by property name.
 */
public final class BeanUtil {

    private BeanUtil() {
    }

    /**
     * A null source list gives an empty, mutable list rather than null.
     */
    public static <T> List<T> convertToList(List<?> sources, Class<T> targetClass) {
        List<T> result = new ArrayList<>();
        if (sources != null) {
            for (Object source : sources) {
                // instantiateClass needs a no-arg constructor on the target class.
                T target = BeanUtils.instantiateClass(targetClass);
                BeanUtils.copyProperties(source, target);
                result.add(target);
            }
        }
        return result;
    }

    /** A new target with the source's properties of the same name copied. */
    public static <T> T convert(Object source, Class<T> targetClass) {
        // A null source gives null instead of an empty target.
        if (source == null) {
            return null;
        }
        T target = BeanUtils.instantiateClass(targetClass);
        // The copy is shallow: nested objects and collections stay shared with the source.
        BeanUtils.copyProperties(source, target);
        return target;
    }
}
