/*
 * Null-handling helpers for lists and boxed values. sortByKeys reorders a list to match a key
 * list, using a map built from keyExtractor. The other methods swap null for an empty list, zero,
 * false or an empty string. nonNullList and listOrEmpty behave the same: a non-null list comes
 * back as the caller's own object. A null list becomes a new ArrayList.
 */
package com.sollanor.fuport.common.room.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ListUtils {
    /**
     * Reorders items in place to follow the order of keys, and returns the same list
     * object. It does nothing unless both lists are non-null and the same size. Duplicate keys
     * keep the last item, and a key with no match puts null in its slot.
     */
    public static <ItemType, KeyType> List<ItemType> sortByKeys(List<ItemType> items, List<KeyType> keys,
                                                                KeyExtractor<KeyType, ItemType> keyExtractor) {
        if (items != null && keys != null && items.size() == keys.size()) {
            // Keys are matched with equals and hashCode, so getKey must return values equal to the
            // entries in keys: a Long 5 does not match an Integer 5, and its slot gets null.
            HashMap hashMap = new HashMap(items.size());
            for (ItemType next : items) {
                hashMap.put(keyExtractor.getKey(next), next);
            }
            // The map already holds every item, so clearing the items first loses nothing.
            items.clear();
            // Example: items [b(2), a(1)] with keys [1, 2] give [a, b]; keys [1, 1] give [a, a],
            // and b is dropped.
            for (KeyType keyType : keys) {
                items.add((ItemType) hashMap.get(keyType));
            }
        }
        return items;
    }

    /**
     * A null list becomes a new empty list; any other list is returned as it is, so changes to it
     * reach the caller's list.
     */
    public static <ItemType> List<ItemType> nonNullList(List<ItemType> list) {
        return list == null ? new ArrayList<ItemType>(0) : list;
    }

    public static Long orZero(Long l) {
        return l == null ? Long.valueOf(0L) : l;
    }

    public static Integer orZero(Integer num) {
        return num == null ? Integer.valueOf(0) : num;
    }

    public static <ItemType> List<ItemType> listOrEmpty(List<ItemType> list) {
        return list == null ? new ArrayList<ItemType>(0) : list;
    }

    public static Boolean orFalse(Boolean bool) {
        return bool == null ? Boolean.valueOf(false) : bool;
    }

    public static String orEmpty(String str) {
        return str == null ? "" : str;
    }

    public interface KeyExtractor<KeyType, ItemType> {
        KeyType getKey(ItemType itemType);
    }
}
