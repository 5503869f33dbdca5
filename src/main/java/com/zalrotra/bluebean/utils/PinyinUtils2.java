package com.zalrotra.bluebean.utils;

/** First letters of the pinyin of Chinese text, for search. */
public class PinyinUtils2 {

    /**
     * Each Chinese character becomes the first letter of its pinyin (lowercase); other characters
     * stay as they are. E.g. "张三abc" gives "zsabc". Null gives "".
     */
    public static String cn2FirstSpell(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u4E00' && c <= '\u9FA5') {
                String pinyin = PinyinUtils.toPinYin(String.valueOf(c));
                sb.append(pinyin.length() > 0 ? pinyin.charAt(0) : c);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
