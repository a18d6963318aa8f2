/*
 * Null-safe emptiness checks and factories for new collections that all start with an initial
 * capacity of 16.
 */
package com.huawei.tips.base.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * desc 集合工具类
 *
 */
public class CollectionUtils {
    public static <E> List<E> newArrayList() {
        // An explicit capacity of 16 lets up to 16 elements be added before the backing array has
        // to grow.
        return new ArrayList<>(16);
    }

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<>(16);
    }

    public static <K, V> LinkedHashMap<K, V> newLinkedHashMap() {
        return new LinkedHashMap<>(16);
    }

    public static <K, V> boolean isEmpty(Map<K, V> map) {
        // A null map counts as empty, so callers can skip a separate null check.
        return map == null || map.isEmpty();
    }

    /**
     * 判断集合是否为空
     *
     * @param collection 集合
     * @return boolean
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
