package com.zalrotra.bluebean.utils;

import com.zalrotra.bluebean.entity.LocalContactProxy;
import com.zalrotra.bluebean.entity.Profile;

import java.util.ArrayList;

/**
 * A name split into characters for PinyinKeyComparator; each Chinese character carries its
 * pinyin. Equality is identity, so keys of equal names stay apart in a map.
 */
public class PinyinSortKey {

    public static class SortChar {
        public Character character;
        public boolean isChinese;
        public boolean isLetter;
        public String pinyin;
    }

    public ArrayList<SortChar> chars = new ArrayList<SortChar>();

    public PinyinSortKey(String name) {
        if (name == null) {
            return;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            SortChar sc = new SortChar();
            sc.character = c;
            sc.isChinese = c >= '\u4E00' && c <= '\u9FA5';
            sc.isLetter = Character.isLetter(c);
            if (sc.isChinese) {
                sc.pinyin = PinyinUtils.toPinYin(String.valueOf(c));
            }
            chars.add(sc);
        }
    }

    /** Keyed by the contact's display name. */
    public PinyinSortKey(LocalContactProxy contact) {
        this(Profile.giveName(contact.getProfile()));
    }
}
