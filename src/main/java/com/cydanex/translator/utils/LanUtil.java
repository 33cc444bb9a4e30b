/*
 * Maps one char to a single index letter.
 */
package com.cydanex.translator.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 语种名称首字母
 */
public class LanUtil {

    /**
     * Upper-case first letter of the char's pinyin for a Chinese char ('英' gives "Y"), the char
     * itself upper-cased for a latin letter, "#" for anything else.
     */
    public static String getFirstLetter(char c) {
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        // Null for chars with no Chinese reading, such as digits, which then give "#"; for a char
        // with several readings the first is used.
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyin != null && pinyin.length > 0 && pinyin[0] != null && pinyin[0].length() > 0) {
            char first = Character.toUpperCase(pinyin[0].charAt(0));
            // Guards against readings that do not start with a latin letter.
            if (first >= 'A' && first <= 'Z') {
                return String.valueOf(first);
            }
        }
        return "#";
    }
}
