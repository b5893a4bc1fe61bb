/*
 * Date helpers over SimpleDateFormat with the China locale. They give the current time as text or
 * as epoch milliseconds, parse a date to milliseconds and convert a date between two formats.
 */
package com.aldatra.weex.yktApp.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {
    public static String getCurrentTime(String format) {
        // A new formatter is built on every call, so no formatter instance is shared between
        // threads.
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date());
    }

    /** 当前时间戳（毫秒） */
    public static String getTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** 按格式解析的日期的时间戳（毫秒） */
    public static String TimeStamp(String date, String format) {
        try {
            return String.valueOf(new SimpleDateFormat(format, Locale.CHINA).parse(date).getTime());
        } catch (ParseException e) {
            // Text that cannot be parsed yields "0" instead of an error.
            return "0";
        }
    }

    /** 把日期从一种格式转换为另一种，无法解析时原样返回 */
    public static String formatConversion(String date, String fromFormat, String toFormat) {
        try {
            Date d = new SimpleDateFormat(fromFormat, Locale.CHINA).parse(date);
            return new SimpleDateFormat(toFormat, Locale.CHINA).format(d);
        } catch (Exception e) {
            return date;
        }
    }
}
