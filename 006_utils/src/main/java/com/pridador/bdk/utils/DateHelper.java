/*
 * Builds, parses, formats and splits java.util.Date values, with all Calendar work done in GMT so
 * that results do not depend on the host time zone. The numeric and string builders both end in
 * create(int...), which takes a 1-based month and fills missing trailing fields with January, day
 * 1 and midnight. Each parse and format call uses a new SimpleDateFormat, with yyyy-MM-dd as the
 * default pattern. A parse error prints a stack trace and returns null.
 */
package com.pridador.bdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间创建方法，需要参照Calendar.set(int,int,int)的规则来赋值
 */
public final class DateHelper {


    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    /**
     * Each part goes through Integer.parseInt, so non-numeric text throws NumberFormatException,
     * and arguments after the sixth are ignored. For example, a year and "3" become {year, 3, 1,
     * 0, 0, 0}.
     */
    public static Date create(String... args) {
        if (args == null || args.length == 0) {
            return new Date();
        }
        int[] dateArgsArr = new int[6];
        dateArgsArr[0] = Integer.parseInt(args[0]);
        dateArgsArr[1] = Integer.parseInt(args.length > 1 ? args[1] : "1");
        dateArgsArr[2] = Integer.parseInt(args.length > 2 ? args[2] : "1");
        dateArgsArr[3] = Integer.parseInt(args.length > 3 ? args[3] : "0");
        dateArgsArr[4] = Integer.parseInt(args.length > 4 ? args[4] : "0");
        dateArgsArr[5] = Integer.parseInt(args.length > 5 ? args[5] : "0");
        return create(dateArgsArr);
    }

    public static Date create(int... args) {
        if (args == null || args.length == 0) {
            return new Date();
        }
        int year = args[0];
        // The month is given 1-based and shifted to Calendar's 0-based form, so 3 means
        // Calendar.MARCH. The default calendar is lenient, so month 13 rolls over to January of
        // the next year.
        int month = args.length > 1 ? args[1] - 1 : 0;
        int date = args.length > 2 ? args[2] : 1;
        int hour = args.length > 3 ? args[3] : 0;
        int minute = args.length > 4 ? args[4] : 0;
        int second = args.length > 5 ? args[5] : 0;
        Calendar c = Calendar.getInstance(GMT);
        c.set(year, month, date, hour, minute, second);
        // set(...) keeps the milliseconds of the current time, so they are cleared here to make
        // equal arguments give equal Dates.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * 常用创建Date的方式
     */
    public static Date create(String strDate) {
        // Blank input returns null instead of throwing. parse reads only a leading match, so
        // trailing text is ignored.
        if (strDate == null || "".equals(strDate.trim())) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
        sdf.setTimeZone(GMT);
        try {
            return sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This works like create(String) but with a pattern from the caller; a bad pattern throws from
     * the constructor instead of returning null.
     */
    public static Date create(String strDate, String format) {
        if (strDate == null || "".equals(strDate.trim())) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(GMT);
        try {
            return sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String format(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
        sdf.setTimeZone(GMT);
        return sdf.format(date);
    }

    /**
     * A null or blank pattern returns an empty string, the same as a null date.
     */
    public static String format(Date date, String format) {
        if (date == null || format == null || "".equals(format.trim())) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(GMT);
        return sdf.format(date);
    }

    /**
     * 设置时间的时分秒
     */
    public static Date setHourMinSecond(Date date, int... hourMinSecond) {
        if (date == null) {
            return null;
        }
        // An empty argument list returns the same Date object. Otherwise missing minute and second
        // default to 0, milliseconds are kept, and hour 8 means 08:00 GMT.
        if (hourMinSecond == null || hourMinSecond.length == 0) {
            return date;
        }
        int hour = hourMinSecond[0];
        int minute = hourMinSecond.length > 1 ? hourMinSecond[1] : 0;
        int second = hourMinSecond.length > 2 ? hourMinSecond[2] : 0;
        Calendar c = Calendar.getInstance(GMT);
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        return c.getTime();
    }

    /**
     * 获取期间小时数
     *
     * @param targetDate 目标时间
     */
    public static int hoursPassed(Date targetDate) {
        //当前时间
        Date nowDate = new Date();
        // A future target counts as zero hours, and the remainder is truncated, so 119 minutes
        // gives 1. A null target throws NullPointerException.
        if (targetDate.after(nowDate)) {
            return 0;
        }
        //距离当前日期的时间差，按毫秒计算
        long millis = nowDate.getTime() - targetDate.getTime();
        //1小时= 60*60*1000毫秒
        return (int) (millis / (60 * 60 * 1000));
    }

    public static int getYear(Date dt) throws NullPointerException {
        if (dt == null) throw new NullPointerException("日期参数为null");
        Calendar cld = Calendar.getInstance(GMT);
        cld.setTime(dt);

        return cld.get(Calendar.YEAR);
    }

    public static int getMonth(Date dt) throws NullPointerException {
        if (dt == null) throw new NullPointerException("日期参数为null");
        Calendar cld = Calendar.getInstance(GMT);
        cld.setTime(dt);
        // Calendar months are 0-based, so 1 is added to give a value from 1 to 12.
        return (1 + cld.get(Calendar.MONTH));
    }

    public static int getDate(Date dt) throws NullPointerException {
        if (dt == null) throw new NullPointerException("日期参数为null");
        Calendar cld = Calendar.getInstance(GMT);
        cld.setTime(dt);
        return cld.get(Calendar.DAY_OF_MONTH);
    }
}
