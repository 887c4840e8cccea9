package com.kuaike.common.utils.lang;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;

/**
 * Bean copying.
 */
public final class BeanUtil {

    private BeanUtil() {
    }

    /**
     * A new target per source, with the properties of the same name copied.
     */
    public static <T> List<T> convertToList(List<?> sources, Class<T> targetClass) {
        return sources.stream().map(source -> {
            T target = BeanUtils.instantiateClass(targetClass);
            BeanUtils.copyProperties(source, target);
            return target;
        }).collect(Collectors.toList());
    }
}
