/*
 * Null-tolerant collection and array helpers: null counts as empty, out-of-range reads give null
 * or a default, and writes with a null or out-of-range argument are skipped without error.
 */
package com.torviria.core.utils;

import java.util.Collection;
import java.util.List;

public final class VCollectionUtils {
    private VCollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static <T> int size(T[] array) {
        return array == null ? 0 : array.length;
    }

    /**
     * The index must lie in 0..size-1, otherwise the result is null, which looks the same as a
     * stored null element.
     */
    public static <T> T getItem(List<T> list, int index) {
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }

    public static <T> T getItem(T[] array, int index) {
        return array == null || index < 0 || index >= array.length ? null : array[index];
    }

    /**
     * For int arrays the caller's def stands in for null, e.g. index 5 on a 3-element array
     * returns def.
     */
    public static int getItem(int[] array, int index, int def) {
        return array == null || index < 0 || index >= array.length ? def : array[index];
    }

    public static <T> void addAll(Collection<T> dst, Collection<? extends T> src) {
        if (dst != null && src != null) {
            dst.addAll(src);
        }
    }

    /**
     * A null src still clears dst, leaving it empty.
     */
    public static <T> void clearAndAddAll(Collection<T> dst, Collection<? extends T> src) {
        if (dst != null) {
            dst.clear();
            addAll(dst, src);
        }
    }

    /**
     * An index equal to size appends; a larger or negative index leaves the list unchanged.
     */
    public static <T> void addItem(List<T> list, int index, T item) {
        if (list != null && index >= 0 && index <= list.size()) {
            list.add(index, item);
        }
    }
}
