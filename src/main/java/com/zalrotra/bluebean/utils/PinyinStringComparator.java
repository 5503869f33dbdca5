/*
 * Compares two strings by building a new PinyinSortKey for each on every call, then handing both
 * keys to one PinyinKeyComparator that this instance keeps.
 */
package com.zalrotra.bluebean.utils;

import java.util.Comparator;

/** Orders strings the way PinyinKeyComparator orders their PinyinSortKeys. */
public class PinyinStringComparator implements Comparator<String> {

    private final PinyinKeyComparator keyComparator = new PinyinKeyComparator();

    @Override
    public int compare(String lhs, String rhs) {
        return keyComparator.compare(new PinyinSortKey(lhs), new PinyinSortKey(rhs));
    }
}
