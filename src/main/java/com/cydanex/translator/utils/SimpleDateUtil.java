/*
 * Converts between epoch milliseconds and text with SimpleDateFormat, building a new formatter on
 * each call in the default locale and time zone. The pattern constants cover the server, picker
 * and list displays.
 */
package com.cydanex.translator.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式转换
 */
public class SimpleDateUtil {
    /** 发给服务器的时间，如 2016-05-12 14:30 */
    public static final String NORMAL_DATE_FORMAT = "yyyy-MM-dd HH:mm";
    /** 日期选择里的日子，如 05-12 周四 */
    public static final String M_D_E_FORMAT = "MM-dd E";
    /** 列表里的时间，如 05-12 周四 14:30 */
    public static final String M_D_E_TIME_FORMAT = "MM-dd E HH:mm";
    /** 年 + M_D_E_FORMAT + 时分，如 2016-05-12 周四 14:30 */
    public static final String Y_M_D_D_H_M_FORMAT = "yyyy-MM-dd E HH:mm";

    public static String convert2String(long time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(time));
    }

    /**
     * Text that does not parse gives 0.
     */
    public static long convert2long(String date, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // parse(String) only needs a matching prefix, so trailing text after the pattern is
            // ignored rather than rejected.
            return sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
