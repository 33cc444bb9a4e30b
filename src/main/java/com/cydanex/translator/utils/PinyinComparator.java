/*
 * Sorts LanguageItem objects by the single letter LanUtil gives for the first character of their
 * name, placing "#" after all other letters. Items with the same letter compare as equal, so a
 * stable sort keeps their input order.
 */
package com.cydanex.translator.utils;

import com.cydanex.translator.bean.LanguageItem;

import java.util.Comparator;

/**
 * 按语种名称的拼音首字母排序，"#" 排在最后
 */
public class PinyinComparator implements Comparator<LanguageItem> {

    @Override
    public int compare(LanguageItem o1, LanguageItem o2) {
        String l1 = letterOf(o1);
        String l2 = letterOf(o2);
        if (l1.equals(l2)) {
            return 0;
        }
        if ("#".equals(l1)) {
            return 1;
        }
        if ("#".equals(l2)) {
            return -1;
        }
        return l1.compareTo(l2);
    }

    private static String letterOf(LanguageItem item) {
        // Null items and null or empty names fall into "#", so they sort last.
        if (item == null || item.getName() == null || item.getName().length() == 0) {
            return "#";
        }
        return LanUtil.getFirstLetter(item.getName().charAt(0));
    }
}
