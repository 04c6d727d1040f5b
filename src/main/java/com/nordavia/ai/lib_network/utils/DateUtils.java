/*
 * Static date and duration helpers. They parse and format date strings, either with shared static
 * SimpleDateFormat fields or with formatters created per call. They express the gap between a date
 * and today as Chinese text (getAge) or as a "years|months|days" string (getAge2, getDateDiffer),
 * and convert minute and second durations to text or milliseconds. isChild reads the pipe form,
 * and it also rebuilds that form from getAge-style Chinese text.
 */
package com.nordavia.ai.lib_network.utils;

import android.text.TextUtils;

import com.nordavia.ai.lib_common_utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * Appended by isChild to pad a shortened age to three pipe-separated fields, e.g. "15岁"
     * becomes "15|0|0".
     */
    public static final String STRING = "|0";
    /**
     * Separator in the years|months|days strings. isChild escapes it before split because split
     * takes a regex, and a bare pipe there would match the empty string.
     */
    public static final String REPLACEMENT = "|";
    public static final String STRING1 = "0|";
    /**
     * Unit suffixes that getAge writes and isChild strips off again when turning text ages back
     * into numbers.
     */
    public static final String AGE = "岁";
    public static final String MONTH = "个月";
    public static final String DAY = "天";

    public static final String YYYY_MM_DD = "yyyy-MM-dd";
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    /**
     * The two week formats use Locale.CHINA, so the E pattern prints a Chinese weekday name; the
     * other shared formats use Locale.US.
     */
    public static SimpleDateFormat SDF_DATE_TIME_WEEK = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss （E）", Locale.CHINA);
    public static SimpleDateFormat SDF_LONG = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static SimpleDateFormat SDF_LONG_WITH_MILL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    public static SimpleDateFormat SDF_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static SimpleDateFormat SDF_DATE_WEEK = new SimpleDateFormat("yyyy-MM-dd  (E)", Locale.CHINA);

    private DateUtils() {
        // Throws so the class is never instantiated, even if the private constructor is reached by
        // reflection.
        throw new IllegalStateException("Utility class");
    }

    /**
     * 根据生日计算年龄
     */
    public static String getAge(String dateStr) throws ParseException {
        // An empty birthday gives an empty string; text that does not parse as yyyy-MM-dd throws
        // ParseException.
        if (TextUtils.isEmpty(dateStr))
            return "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = format.parse(dateStr);

        Calendar birthday = Calendar.getInstance();
        birthday.setTime(date);
        Calendar today = Calendar.getInstance();
        int dayOfBirth = birthday.get(Calendar.DAY_OF_MONTH);
        int dayOfNow = today.get(Calendar.DAY_OF_MONTH);//今天的日期
        // Each field is subtracted separately; negative day and month differences are then fixed
        // by borrowing below.
        int dateD = dayOfNow - dayOfBirth;
        int monthOfBirth = birthday.get(Calendar.MONTH);
        int monthOfNow = today.get(Calendar.MONTH);
        int dateM = monthOfNow - monthOfBirth;
        int yearOfBirth = birthday.get(Calendar.YEAR);
        int yearOfNow = today.get(Calendar.YEAR);
        int dateY = yearOfNow - yearOfBirth;

        // A birthday later in the current month of the current year yields "" at once.
        if (dateY == 0 && dateM == 0 && dateD < 0) {
            return "";
        } else {
            if (dateD < 0) {
                dateM--;
                // Borrows a month, counting the days from the birthday to the end of the birth
                // month plus today's day. Example: born 2020-01-25, today 2024-03-10. dateD is
                // -15, so dateM drops from 2 to 1 and dateD = 31 - 25 + 10 = 16.
                dateD = birthday.getActualMaximum(Calendar.DAY_OF_MONTH) - birthday.get(Calendar.DAY_OF_MONTH) + today.get(Calendar.DAY_OF_MONTH);
            }
            // Borrows a year. Example: born in November, today in March, so dateM = 2 - 10 = -8
            // becomes 4 and dateY drops by one.
            if (dateM < 0) {
                dateY--;
                dateM += 12;
            }
            if (dateY >= 0) {
                // The output gets finer as age falls. From 14 years it shows years only, from 3 to
                // 13 years and months, and at 1 or 2 years down to days, with zero parts left out.
                if (dateY > 0) {
                    if (dateY >= 14) {
                        return dateY + AGE;
                    } else if (dateY > 2) {
                        if (dateM == 0 || dateM == 12) {
                            if (dateM == 12)
                                return (dateY + 1) + AGE;
                            else
                                return dateY + AGE;
                        } else {
                            // Days are dropped in this range. In the example above, 4 years, 1
                            // month and 16 days gives "4岁1个月".
                            return dateY + AGE + dateM + MONTH;
                        }
                    } else if (dateY == 2) {// dateY=2
                        if (dateM == 12) return (dateY + 1) + AGE;
                        // With no whole months, days follow the years directly, e.g. "2岁5天".
                        if (dateM == 0)
                            if (dateD == 0) {
                                return dateY + AGE;
                            } else {
                                return dateY + AGE + dateD + DAY;
                            }
                        else {
                            if (dateD == 0)
                                return dateY + AGE + dateM + MONTH;
                            else
                                return dateY + AGE + dateM + MONTH + dateD + DAY;
                        }
                    } else {// dateY=1
                        if (dateM == 12)
                            return (dateY + 1) + AGE + dateD + DAY;
                        // With no whole months, only days follow the year, e.g. "1岁" or "1岁3天".
                        if (dateM == 0) {
                            if (dateD == 0) {
                                return dateY + AGE;
                            } else {
                                return dateY + AGE + dateD + DAY;
                            }
                        } else {
                            if (dateD == 0)
                                return dateY + AGE + dateM + MONTH;
                            else
                                return dateY + AGE + dateM + MONTH + dateD + DAY;
                        }
                    }
                } else {
                    // Under one year the result has no year part; a birthday of today gives "0天".
                    if (dateM == 0)
                        return dateD + DAY;
                    else if (dateM == 12)
                        if (dateD != 0)
                            return (dateY + 1) + AGE + dateD + DAY;
                        else
                            return (dateY + 1) + AGE;
                    else {
                        // E.g. 3 months and 4 days gives "3个月4天", and 3 months and 0 days gives
                        // "3个月".
                        if (dateD != 0)
                            return dateM + MONTH + dateD + DAY;
                        else
                            return dateM + MONTH;
                    }
                }


            }
        }
        // Reached when the year count is still negative after borrowing.
        return "";
    }

    /**
     * Tells whether an age is under 14 years. The age comes from birthday via getAge2 when age1 is
     * empty; otherwise age1 is getAge-style text, rewritten here into years|months|days. Returns
     * false when no age is derived. Returns true whenever the rewritten text does not split into
     * exactly three parts.
     */
    public static boolean isChild(String birthday, String age1) throws Exception {
        if (TextUtils.isEmpty(age1)) {
            age1 = getAge2(birthday);
        } else {
            if (age1.endsWith(AGE)) {
                age1 = age1.replace(AGE, "") + STRING + STRING;
            } else if (age1.endsWith(MONTH)) {
                // E.g. "3岁2个月" becomes "3|2|0". "2个月" becomes "2|0", which the length check below
                // counts as a child.
                age1 = age1.replace(AGE, REPLACEMENT).replace(MONTH, "") + STRING;
            } else if (age1.endsWith(DAY)) {
                // E.g. "1岁2个月3天" becomes "1|2|3". "5天" stays "5", which is also counted as a
                // child.
                age1 = age1.replace(MONTH, REPLACEMENT).replace(AGE, REPLACEMENT).replace(DAY, "");
            }
        }
        if (TextUtils.isEmpty(age1))
            return false;
        String[] strings = age1.split("\\" + REPLACEMENT);
        if (strings.length == 3) {
            // A non-numeric year part makes parseInt throw NumberFormatException, which leaves
            // through the throws clause.
            int parseInt = Integer.parseInt(strings[0]);
            return parseInt < 14;
        }
        return true;
    }

    /**
     * Same borrowing arithmetic as getAge, but it returns raw numbers, e.g. "4|1|16" for a
     * 2020-01-25 birthday on 2024-03-10. Returns "" for empty input and null when the birthday is
     * today or later.
     */
    public static String getAge2(String dateStr) throws ParseException {
        if (TextUtils.isEmpty(dateStr))
            return "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = format.parse(dateStr);
        Calendar birthday = Calendar.getInstance();
        birthday.setTime(date);
        Calendar now = Calendar.getInstance();
        // Both calendars are set to midnight, so the comparison below ignores time of day.
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        birthday.set(Calendar.HOUR_OF_DAY, 0);
        birthday.set(Calendar.MINUTE, 0);
        birthday.set(Calendar.SECOND, 0);
        birthday.set(Calendar.MILLISECOND, 0);
        int i = now.compareTo(birthday);
        if (i <= 0)
            return null;
        Calendar today = Calendar.getInstance();
        int dayOfBirth = birthday.get(Calendar.DAY_OF_MONTH);
        int dayOfNow = today.get(Calendar.DAY_OF_MONTH);//今天的日期
        int dateD = dayOfNow - dayOfBirth;
        int monthOfBirth = birthday.get(Calendar.MONTH);
        int monthOfNow = today.get(Calendar.MONTH);
        int dateM = monthOfNow - monthOfBirth;
        int yearOfBirth = birthday.get(Calendar.YEAR);
        int yearOfNow = today.get(Calendar.YEAR);
        int dateY = yearOfNow - yearOfBirth;
        if (dateD < 0) {
            dateD = birthday.getActualMaximum(Calendar.DAY_OF_MONTH) - birthday.get(Calendar.DAY_OF_MONTH) + today.get(Calendar.DAY_OF_MONTH);
            dateM--;
        }

        if (dateM < 0) {
            dateY--;
            dateM += 12;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(dateY).append(REPLACEMENT);
        // Every branch writes months then days, so the result is always dateY|dateM|dateD, e.g.
        // "0|0|7" or "2|3|0".
        if (dateM == 0) {
            stringBuilder.append("0").append(REPLACEMENT).append(dateD);
        } else if (dateD != 0) {
            stringBuilder.append(dateM).append(REPLACEMENT).append(dateD);
        } else {
            stringBuilder.append(dateM).append(REPLACEMENT).append("0");
        }
        return stringBuilder.toString();
    }

    /**
     * Counts forward from today to a yyyy-MM-dd target and returns the remaining
     * "years|months|days". Returns "" for empty input and null for a past target; today itself
     * gives "0|0|0".
     */
    public static String getDateDiffer(String string) throws ParseException {
        if (TextUtils.isEmpty(string))
            return "";
        Calendar target = Calendar.getInstance();
        target.setTime(SDF_DATE.parse(string));
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        target.set(Calendar.HOUR_OF_DAY, 0);
        target.set(Calendar.MINUTE, 0);
        target.set(Calendar.SECOND, 0);
        target.set(Calendar.MILLISECOND, 0);
        int i = now.compareTo(target);
        if (i > 0)
            return null;
        Calendar today = Calendar.getInstance();
        int dayOfToday = today.get(Calendar.DAY_OF_MONTH);
        int dayOfTarget = target.get(Calendar.DAY_OF_MONTH);
        int dateD = dayOfTarget - dayOfToday;
        int monthOfToday = today.get(Calendar.MONTH);
        int monthOfTarget = target.get(Calendar.MONTH);
        int dateM = monthOfTarget - monthOfToday;
        int yearOfToday = today.get(Calendar.YEAR);
        int yearOfTarget = target.get(Calendar.YEAR);
        int dateY = yearOfTarget - yearOfToday;

        if (dateD < 0) {
            // Borrows with the length of the current month. Example: today 2024-01-25, target
            // 2024-03-10. dateD = 31 - 25 + 10 = 16 and dateM drops from 2 to 1, giving "0|1|16".
            dateD = today.getActualMaximum(Calendar.DAY_OF_MONTH) - today.get(Calendar.DAY_OF_MONTH) + target.get(Calendar.DAY_OF_MONTH);
            dateM--;
        }

        if (dateM < 0) {
            dateY--;
            dateM += 12;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(dateY).append(REPLACEMENT);
        if (dateM == 0) {
            stringBuilder.append("0").append(REPLACEMENT).append(dateD);
        } else if (dateD != 0) {
            stringBuilder.append(dateM).append(REPLACEMENT).append(dateD);
        } else {
            stringBuilder.append(dateM).append(REPLACEMENT).append("0");
        }
        return stringBuilder.toString();
    }

    // 按yyyy-MM-dd格式获取日期的字符串
    public static String getDate() {
        Date myDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = formatter.format(myDate);
        return strDate;
    }

    // 获取当前年
    public static String getDataYear() {
        Date myDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        String strDate = formatter.format(myDate);
        return strDate;
    }

    // 获取当前月
    public static String getDataMonth() {
        Date myDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("MM");
        String strDate = formatter.format(myDate);
        return strDate;
    }

    // 获取当前日
    public static String getDataDay() {
        Date myDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("dd");
        String strDate = formatter.format(myDate);
        return strDate;
    }

    // 获取当前时间
    public static String getData_Time() {
        Date myDate = new Date();
        // Uses the shared SDF_LONG, so the format matches what getData_Time(String) and isLessThan
        // parse.
        return SDF_LONG.format(myDate);
    }

    // 获取当前时间,改变时间格式
    public static String getData_Time2() {
        Date myDate = new Date();
        // Compact stamp with no separators, e.g. "20240310153005".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return formatter.format(myDate);
    }

    // 从时间字符串中取出日期，解析失败时返回当前日期
    public static String getDatafromTime(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = formatter.parse(time);
            return format.format(date);
        } catch (ParseException e) {
            return format.format(new Date());
        }
    }

    /**
     * Tries the millisecond pattern first. DateFormat.parse may stop before the end of the text,
     * so SDF_LONG alone would accept a millisecond stamp and drop the milliseconds. Returns null
     * when neither pattern parses.
     */
    public static Date getData_Time(String s) throws ParseException {
        Date date = null;
        try {
            date = SDF_LONG_WITH_MILL.parse(s);
        } catch (Exception e) {
            try {
                date = SDF_LONG.parse(s);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return date;
    }

    public static String formatWeekDate(String s) {
        try {
            // Adds the weekday to a yyyy-MM-dd HH:mm:ss time; text that does not parse is returned
            // unchanged.
            return SDF_DATE_TIME_WEEK.format(SDF_LONG.parse(s));
        } catch (ParseException e) {
        }
        return s;
    }

    public static String formatWeek(String s) {
        try {
            // Adds the weekday to a yyyy-MM-dd date; text that does not parse is returned
            // unchanged.
            return SDF_DATE_WEEK.format(SDF_DATE.parse(s));
        } catch (ParseException e) {
        }
        return s;
    }

    public static String formatDate(String s) {
        // Converts yyyyMMdd to yyyy-MM-dd, e.g. "20240310" to "2024-03-10". Returns "" when
        // parsing fails.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = format1.parse(s);
            return format2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String formatDate(Date s) {
        // Output includes milliseconds, in the form getData_Time(String) tries first.
        return SDF_LONG_WITH_MILL.format(s);
    }

    public static String formatDate2(Date s) {
        return SDF_DATE.format(s);
    }

    public static String getBeforeDay(int before) {
        Calendar cld = Calendar.getInstance();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        // Calendar.add moves across month and year ends, e.g. 3 days before 2024-03-01 is
        // "2024-02-27".
        cld.add(Calendar.DAY_OF_MONTH, -before);
        Date data = cld.getTime();
        return sf.format(data);
    }

    public static String getBeforeDay(Date date, int day) {
        Calendar cld = Calendar.getInstance();
        cld.setTime(date);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        // Unlike the overload above, day is added as given, so a negative value moves back.
        cld.add(Calendar.DAY_OF_MONTH, day);
        Date data = cld.getTime();
        return sf.format(data);
    }

    public static Date getDate(String date) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Returns null, after printing the stack trace, when the text is not yyyy-MM-dd.
            return sf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Calendar getCalendar(String date) {
        Calendar cld = Calendar.getInstance();
        Date d = getDate(date);
        // The Date comes from getDate, so date must be in yyyy-MM-dd form.
        cld.setTime(d);
        return cld;
    }

    public static boolean isToday(String time) {
        // Plain string comparison with today's yyyy-MM-dd, so "2024-3-10" does not match even on
        // that day.
        if (time.equals(getDate()))
            return true;
        else
            return false;
    }

    /**
     * 比较a在b之前(true) 或 a在b之后(false)
     */
    public static boolean isLessThan(String a, String b) {
        // Each side is parsed with milliseconds first, then without. The result is false when
        // either side fails to parse, and also when the two times are equal, since before is
        // strict.
        Date d1 = null;
        try {
            d1 = SDF_LONG_WITH_MILL.parse(a);
        } catch (Exception e) {
            try {
                d1 = SDF_LONG.parse(a);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        Date d2 = null;
        try {
            d2 = SDF_LONG_WITH_MILL.parse(b);
        } catch (Exception e) {
            try {
                d2 = SDF_LONG.parse(b);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        if (d1 != null && d2 != null)
            return d1.before(d2) ? true : false;
        else
            return false;
    }

    /**
     * 将时长（分:秒）转换为毫秒数
     */
    public static long convertDurationToMilliseconds(String time) {
        int ms1 = 0, ms2 = 0;
        try {
            // Input without a colon makes split[1] throw; that error, like a non-numeric part, is
            // logged and returns 0.
            String[] split = time.split(":");
            ms1 = Integer.parseInt(split[0]);
            ms2 = Integer.parseInt(split[1]);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("DateUtils.convertDurationToMilliseconds() error:"+e.getMessage());
            return 0;
        }
        // The long multiplier avoids int overflow. E.g. "04:42" gives (4 × 60 + 42) × 1000 =
        // 282000.
        return (ms1 * 60L + ms2) * 1000L;
    }

    /**
     * 格式化时间，具体格式根据具体情况
     * 若由时分秒组成，则去除为零的单位。
     * 若由分秒组成，同样去除为零的单位。
     *
     * @param originDuration 格式是：04:42
     */
    public static String formatTime(String originDuration) {
        // Input is returned unchanged unless it has two or three colon-separated parts; a
        // non-numeric part throws NumberFormatException.
        String[] split = originDuration.split(":");
        if (split.length < 2 || split.length > 3) {
            return originDuration;
        }
        int hour = 0, minute = 0, second = 0;
        if (split.length == 2) {
            minute = Integer.parseInt(split[0]);
            second = Integer.parseInt(split[1]);
        } else {
            hour = Integer.parseInt(split[0]);
            minute = Integer.parseInt(split[1]);
            second = Integer.parseInt(split[2]);
        }

        // A zero unit is dropped, except minutes after a nonzero hour and seconds when nothing
        // else shows. So "01:00:05" gives "1小时0分钟5秒", "04:00" gives "4分钟" and "00:00" gives "0秒".
        StringBuilder sb = new StringBuilder();
        if (hour > 0) {
            sb.append(hour).append("小时");
        }
        if (minute > 0 || hour > 0) {
            sb.append(minute).append("分钟");
        }
        if (second > 0 || (hour == 0 && minute == 0)) {
            sb.append(second).append("秒");
        }
        originDuration = sb.toString();
        return originDuration;
    }

    /**
     * 将秒转化成分钟。即将原来的秒除以60，保留1位小数。然后转为分钟表示：xx分钟
     * 若输入为负数，也不会报错
     */
    public static String formatTime(int duration) {
        // E.g. 90 gives "1.5分钟" and -30 gives "-0.5分钟". Locale.US keeps the decimal point a dot.
        return String.format(Locale.US, "%.1f分钟", duration * 1.0 / 60);
    }

    /**
     * 秒数 转 分:秒
     */
    public static String secondsToMMSS(int seconds) {
        if (seconds < 0) {
            return "00:00";
        }

        // The modulo drops whole hours, so 3725 seconds gives "02:05".
        return String.format(Locale.getDefault(), "%02d:%02d", (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * 秒数 转 中文格式
     */
    public static String secondsToChineseFormat(int seconds) {
        if (seconds < 0) {
            return "";
        }
        // E.g. 45 gives "45秒", 120 gives "2分钟" and 125 gives "2分05秒". Minutes are never split into
        // hours.
        if (seconds < 60) {
            return String.format(Locale.getDefault(), "%d秒", seconds);
        }

        int minute = seconds / 60;
        int second = seconds % 60;

        if(second==0){
            return String.format(Locale.getDefault(), "%d分钟", minute);
        }
        return String.format(Locale.getDefault(), "%d分%02d秒", minute, second);
    }
}
