package com.kuaike.common.utils.lang;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * Copies the properties two beans share by name and type into a new bean.
 */
public final class BeanUtil {

    private BeanUtil() {
    }

    public static <T> T convert(Object source, Class<T> type) {
        if (source == null) {
            return null;
        }
        T target = BeanUtils.instantiateClass(type);
        BeanUtils.copyProperties(source, target);
        return target;
    }

    public static <T> List<T> convertToList(List<?> sources, Class<T> type) {
        List<T> result = new ArrayList<>();
        if (sources != null) {
            for (Object source : sources) {
                result.add(convert(source, type));
            }
        }
        return result;
    }
}
