/*
 * Orders PinyinSortKey values position by position over their chars lists, and the first differing
 * position decides. When one list is a prefix of the other, the shorter sorts first.
 */
package com.zalrotra.bluebean.utils;

import java.util.ArrayList;
import java.util.Comparator;

/**
 *   逐字符比较：都是汉字时按拼音比较，非汉字按字符值比较，汉字与非汉字字符相同时汉字排在后面。
 */
public class PinyinKeyComparator implements Comparator<PinyinSortKey>{

    @Override
    public int compare(PinyinSortKey lhs, PinyinSortKey rhs) {
        ArrayList<PinyinSortKey.SortChar> as = lhs.chars;
        ArrayList<PinyinSortKey.SortChar> bs = rhs.chars;
        int lon = Math.min(as.size(), bs.size());
        for (int i = 0; i < lon; i++) {
            PinyinSortKey.SortChar te = as.get(i);//取出对应位置上的sortchar
            PinyinSortKey.SortChar tb = bs.get(i);
            int sign;
            if (te.isChinese && tb.isChinese) {//都是汉字
                // Equal pinyin does not settle the order; the loop moves to the next position, so
                // homophones are ranked by later characters.
                sign = te.pinyin.compareTo(tb.pinyin);//用字符串表示比较
                if (sign != 0)//知道有了不同
                    return sign;//返回不同的拼音大小关系
            } else if (!(te.isChinese || tb.isChinese)) {//都不是汉字
                if (te.character.charValue() == tb.character.charValue()) {//字符相同
                    // Same char value but different isLetter flags: the letter-flagged one comes
                    // first.
                    if (te.isLetter != tb.isLetter) {
                        if (te.isLetter) {
                            return -1;//te在tb前面
                        }else {
                            return 1;//tb在te前面
                        }
                    }
                } else {//字符不同

                    // Raw char code difference; for example, 'A' (65) against 'a' (97) gives -32,
                    // so uppercase sorts first.
                    return te.character - tb.character;//int结果大小
                }

            } else {//两个字符中,有且只有一个字符是汉字,字符相同时汉字排后面
                // A mixed pair is ranked by char code alone, not by pinyin.
                sign = (te.character - tb.character);
               if (te.isChinese) {//te是汉字
                    if (sign == 0) {
                        sign = 1;
                    }
                } else {//tb是汉字
                    if (sign == 0) {
                        sign = -1;
                    }
                }
                return sign;
            }
        }
        // When all shared positions tie, lengths 1 and 2, for example, give -1.
        return as.size() - bs.size();
    }
}
