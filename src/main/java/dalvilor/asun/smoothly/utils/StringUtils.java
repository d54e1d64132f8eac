/*
 * Static helpers for an Android app. They test and compare strings, read login and school flags
 * through CacheUtils, and build colored or HTML-styled text. They also format byte counts, phone
 * numbers, money amounts and screen sizes, and convert between date strings, second-based
 * timestamps and display labels. Timestamps are seconds since the epoch: getStringToDateLong turns
 * a "yyyy-MM-dd HH:mm(:ss)" string into seconds, and the toTime family multiplies by 1000 and
 * formats in the default time zone. The remaining-time helpers parse an end time, subtract the
 * current second count and split the gap into days, hours and minutes. Throughout, an input of 19
 * or more characters selects the pattern with seconds.
 */
package dalvilor.asun.smoothly.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import dalvilor.asun.smoothly.base.BaseActivity;

/**
 * 字符串相关工具类
 */
public class StringUtils {

    /**
     * 获取本地版本号
     *
     * @param ctx
     * @return
     * @throws Exception
     */
    public static String getCurrentVersionName(Context ctx) throws Exception {
        // Asks the package manager about this app's own package; the GET_CONFIGURATIONS flag only
        // requests extra configuration data, and versionName is filled in regardless of it.
        PackageInfo packInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        return packInfo.versionName;
    }

    /**
     * 判断字符串是否为空
     *
     * @param input
     * @return
     */
    public static boolean isEmpty(String input) {
        // Trims before comparing, so whitespace-only text counts as empty, and so does the literal
        // word "null" in any letter case, such as " NULL ".
        if (input == null || "".equalsIgnoreCase(input.trim()) || "null".equalsIgnoreCase(input.trim()))
            return true;

        return false;
    }

    /**
     * 判断多个字符串相等
     *
     * @param agrs
     * @return
     */
    public static boolean isEquals(String... agrs) {
        // Compares each argument with the one before it, ignoring case. Any empty or "null"
        // argument makes the result false, while a call with no arguments returns true because the
        // loop never runs.
        String last = null;
        for (int i = 0; i < agrs.length; i++) {
            String str = agrs[i];
            if (isEmpty(str)) {
                return false;
            }
            if (last != null && !str.equalsIgnoreCase(last)) {
                return false;
            }
            last = str;
        }
        return true;
    }

    /**
     * Charset name handed to InputStreamReader by getStrFromInputSteam.
     */
    public static final String UTF_8 = "utf-8";

    /**
     * 判断是否登录
     *
     * @param context
     * @return
     */
    public static boolean isLogin(Context context) {
        // Only the exact cached string "1" means logged in; any other value, including a missing
        // or empty one, gives false.
        String isLogin = CacheUtils.getString(context, "IsLogin");
        if (isEmpty(isLogin) || !isLogin.equals("1")) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * 是否绑定校园卡
     *
     * @param context
     * @return
     */
    public static boolean isBoundShoole(Context context) {
        // Reads a cached boolean and falls back to false when the "IsStudent" key has never been
        // stored.
        return CacheUtils.getBoolean(context, "IsStudent", false);
    }


    /**
     * 是否选择学校
     *
     * @param context
     * @return
     */
    public static boolean isSelectSchool(Context context) {
        // Any cached school id passes unless isEmpty rejects it, so a stored "null" string counts
        // as no school selected.
        String SchoolID = CacheUtils.getString(context, "SchoolID");
        if (isEmpty(SchoolID)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 给TextView分别设置显示不同的字体颜色
     *
     * @param content 需要显示的内容
     * @param color   替换的字体颜色
     * @param p1      需替换头部下标
     * @param p2      需替换尾部下标
     * @return CharSequence
     */
    public static CharSequence getHighLightText(String content, int color,
                                                int p1, int p2) {
        // An empty or null content returns an empty plain string rather than a SpannableString.
        CharSequence text = "";
        if (TextUtils.isEmpty(content)) {
            return text;
        }
        int start = p1;
        int end = p2;
        // Clamps only the outer bounds: a negative start becomes 0 and an end past the text
        // becomes its length. The caller must still keep start no greater than end, or setSpan
        // throws.
        if (start < 0) {
            start = 0;
        }
        if (end > content.length()) {
            end = content.length();
        }
        SpannableString spannable = new SpannableString(content);
        CharacterStyle span = new ForegroundColorSpan(color);
        // EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text inserted at either edge of
        // the span.
        spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 获取HTML样式字符串
     *
     * @param idRes 资源的id
     * @return Spanned
     */
    public static Spanned getHtmlStyleString(int idRes) {
        StringBuilder sb = new StringBuilder();
        // Wraps the resource text, plus a trailing space, in a link with an empty href, underline
        // and bold, so it renders like a clickable label.
        sb.append("<a href=\"\"><u><b>")
                .append(UIUtils.getString(idRes)).append(" ")
                .append("</b></u></a>");
        return Html.fromHtml(sb.toString());
    }

    public static String formatFileSize(long len) {
        return formatFileSize(len, false);
    }

    public static String formatPhone(String phone) {
        // Keeps the first three and everything from index 7 on, masking indexes 3 to 6; for an
        // 11-digit number that shows 3 + **** + 4 digits. Input shorter than 7 characters makes
        // substring throw.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * @param len
     * @param keepZero 为true 时000.00，false则为0.0或0.00
     * @return
     */
    public static String formatFileSize(long len, boolean keepZero) {
        String str = null;

        DecimalFormat formatKeepTwoZero = new DecimalFormat("#.00");
        DecimalFormat formatKeepOneZero = new DecimalFormat("#.0");

        // Each band uses integer division before the float division, so values are truncated, not
        // rounded. For example, 1536 gives 100*1536/1024 = 150, then 1.5 and "1.5KB"; 20000 gives
        // 195 then "19.5KB"; 500000 gives "488KB".
        if (len < 1024L)
            str = len + "B";
        else if (len < 10240L)
            str = 100L * len / 1024L / 100.0F + "KB";
        else if (len < 102400L)
            str = 10L * len / 1024L / 10.0F + "KB";
        else if (len < 1048576L)
            str = len / 1024L + "KB";
        else if (len < 10485760L) {
            // keepZero only affects the 1 to 10 MB and 10 to 100 MB bands. For 2 MB the plain
            // branch prints the float "2.0MB" while "#.00" prints "2.00MB"; for 1.5 MB it is
            // "1.5MB" versus "1.50MB".
            if (keepZero) {
                str = formatKeepTwoZero.format(100L * len / 1024L / 1024L / 100.0F) + "MB";
            } else {
                str = 100L * len / 1024L / 1024L / 100.0F + "MB";

            }
        } else if (len < 104857600L) {
            if (keepZero) {
                str = formatKeepOneZero.format(10L * len / 1024L / 1024L / 10.0F) + "MB";
            } else {
                str = 10L * len / 1024L / 1024L / 10.0F + "MB";
            }
        } else if (len < 1073741824L) {
            // From 100 MB to just under 1 GB the value is a whole number of MB; above that it is
            // GB with two truncated decimals, such as 150/100 giving "1.5GB".
            str = len / 1024L / 1024L + "MB";
        } else {
            str = 100L * len / 1024L / 1024L / 1024L / 100.0F + "GB";
        }
        return str;
    }

    /**
     * 从InputStream中获取字符串
     *
     * @param inputstream
     * @return
     * @throws IOException
     */
    public static String getStrFromInputSteam(InputStream inputstream)
            throws IOException {
        // Decodes the bytes as UTF-8 and leaves the stream open, so the caller still owns closing
        // it.
        BufferedReader bf = new BufferedReader(new InputStreamReader(
                inputstream, UTF_8));
        StringBuffer buffer = new StringBuffer();
        String str = null;
        // readLine strips line terminators, so lines are joined with no separator between them.
        while ((str = bf.readLine()) != null) {
            buffer.append(str);
        }
        return buffer.toString();
    }

    /**
     * 获取当前日期对应字符串
     *
     * @param time 长度不小于19时带秒
     * @return yyyy-MM-dd HH:mm 或 yyyy-MM-dd HH:mm:ss
     */
    public static String getTime(String time) {
        SimpleDateFormat formatter;

        // The argument is used only for its length, to pick the pattern; the returned text is
        // always the current time, not the parsed input.
        if (time.length() >= 19) {
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else {
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }

        Date curDate = new Date(System.currentTimeMillis());

        return formatter.format(curDate);
    }

    /**
     * 获取当前日期对应字符串
     *
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String getTime1() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }


    /**
     * 获取当前日期对应字符串
     *
     * @return yyyy-MM-dd
     */
    public static String getyyrTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }


    /**
     * 格式化时间日期 返回 yyyy-MM-dd
     *
     * @param strDate
     * @return yyyy-MM-dd
     */
    public static String strToDateLongyyr(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        ParsePosition pos = new ParsePosition(0);
        // Parsing stops after the date part, so trailing time text is ignored and the date comes
        // back zero-padded to yyyy-MM-dd. Text that does not start with a date makes parse return
        // null, which format cannot take.
        Date strtodate = formatter.parse(strDate, pos);
        return formatter.format(strtodate);
    }


    /**
     * 获取当前日期对应字符串
     *
     * @return yyyy年MM月dd日  HH:mm
     */
    public static String getTimeStyle() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }


    public static String getTimeStyleHHmm() {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }


    /**
     * 获取完整日期
     *
     * @param time
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String toTime(long time) {
        // Input is seconds; it is scaled to milliseconds and formatted in the device's default
        // time zone, as in the other toTime variants.
        Date d = new Date(time * 1000l);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(d);
    }


    /**
     * 获取完整日期
     *
     * @param time
     * @return yyyy年MM月dd日
     */
    public static String toTimeZ(long time) {
        Date d = new Date(time * 1000l);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
        return sf.format(d);
    }


    /**
     * 获取完整日期
     *
     * @param time
     * @return yyyy-MM-dd
     */
    public static String toTime1(long time) {
        Date d = new Date(time * 1000l);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(d);
    }

    /**
     * 获取完整日期
     *
     * @param time
     * @return MM-dd HH:mm
     */
    public static String toTime2(long time) {
        Date d = new Date(time * 1000l);
        SimpleDateFormat sf = new SimpleDateFormat("MM-dd HH:mm");
        return sf.format(d);
    }


    /**
     * 获取时分日期
     *
     * @param time
     * @return HH:mm
     */
    public static String toTime3(long time) {
        Date d = new Date(time * 1000l);
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
        return sf.format(d);
    }


    /**
     * 获取月日
     *
     * @param time
     * @return MM月dd日
     */
    public static String toTime4(long time) {
        Date d = new Date(time * 1000l);
        SimpleDateFormat sf = new SimpleDateFormat("MM月dd日");
        return sf.format(d);
    }


    /**
     * 获取年月
     *
     * @param time
     * @return yyyy年MM月
     */
    public static String toTime5(long time) {
        Date d = new Date(time * 1000l);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月");
        return sf.format(d);
    }


    /***
     * 获取当前系统时间戳(单位 秒)
     *
     */
    public static long getTimeLong() {
        // Integer division drops the milliseconds, so the value only changes once per second.
        return System.currentTimeMillis() / 1000;
    }


    /***
     * 当前时间基础上加上hh小时，1=1个小时，0.5=半个小时，0.25=15分钟
     *
     */
    public static String getTimeAddHH(float hh) {
        long s = getTimeLong();
        // Fractional hours become seconds and the cast truncates: 0.25 gives 900 seconds and 1.5
        // gives 5400 before being formatted with toTime.
        long totals = s + (long) (hh * 60 * 60);
        return toTime(totals);
    }


    /***
     * 格式化时间 返回 yyyy年MM月dd日
     *
     * @param strDate
     * @return
     */
    public static String strToDateLongz(String strDate) {
        // Goes through getStringToDateLong, so text that cannot be parsed yields today's date and
        // null yields the epoch date.
        long strToDateLong = getStringToDateLong(strDate);
        return toTimeZ(strToDateLong);
    }


    /***
     * 格式化时间 返回 yyyy-MM-dd HH:mm
     *
     * @param strDate
     * @return
     */
    public static String strToDateLong(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        ParsePosition pos = new ParsePosition(0);
        // Same partial parse as strToDateLongyyr: seconds in the input are dropped and the result
        // ends at minutes.
        Date strtodate = formatter.parse(strDate, pos);
        return formatter.format(strtodate);
    }


    /***
     * 将时间字符串转为时间戳(单位 秒)，无法解析时取当前时间
     *
     * @param time =yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd HH:mm
     * @return 时间戳(单位 秒)
     */

    private static SimpleDateFormat sf = null;

    /**
     * A null input gives 0, the epoch. The formatter is stored in the static sf field, which
     * getStringToDateLongYM also assigns, so the two share one formatter between calls.
     */
    public static long getStringToDateLong(String time) {
        if (time == null) return 0;

        if (time.length() >= 19) {
            sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else {
            sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }

        // Starts as the current time so that a ParseException leaves "now" as the result instead
        // of failing; the error is only printed.
        Date date = new Date();
        try {
            date = sf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime() / 1000;
    }

    /**
     * Same steps and result as getStringToDateLong, including the null and parse-failure cases.
     */
    public static long getStringToDateLongYM(String time) {
        if (time == null) return 0;

        if (time.length() >= 19) {
            sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else {
            sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }

        Date date = new Date();
        try {
            date = sf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime() / 1000;
    }


    /**
     * 消息中心显示时间
     *
     * @param time
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getMsgCenterTime(String time) {
        SimpleDateFormat formatter;

        if (time.length() >= 19) {
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else {
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
        ParsePosition pos = new ParsePosition(0);
        Date actdate = formatter.parse(time, pos);
        Calendar cal = Calendar.getInstance();
        cal.setTime(actdate);
        int actyear = cal.get(Calendar.YEAR);
        int actmonth = cal.get(Calendar.MONTH) + 1;
        int actday = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        ParsePosition nowpos = new ParsePosition(0);
        // getTime is handed the same string only so that "now" is formatted and re-parsed with the
        // same pattern as the input, which truncates it to that pattern's precision before
        // comparing fields.
        Date nowdate = formatter.parse(getTime(time), nowpos);
        cal.setTime(nowdate);
        int nowyear = cal.get(Calendar.YEAR);
        int nowmonth = cal.get(Calendar.MONTH) + 1;
        int nowday = cal.get(Calendar.DAY_OF_MONTH);
        // cal is left pointing one calendar day before now; the branch for the previous-day label
        // reads its fields.
        cal.add(Calendar.DAY_OF_MONTH, -1);

        // On the same day the hour is not zero-padded but the minute is, so 9:05 becomes "9:05".
        // The previous-day label is returned when the date is the calendar day before now (cal,
        // moved back one day), across month and year ends. Every other date shows month and day.
        if (actyear == nowyear && actmonth == nowmonth && actday == nowday) {
            if (minute < 10) {
                return hour + ":0" + minute;
            } else {
                return hour + ":" + minute;
            }
        } else if (actyear == cal.get(Calendar.YEAR) && actmonth == cal.get(Calendar.MONTH) + 1 && actday == cal.get(Calendar.DAY_OF_MONTH)) {
            return "昨天";
        } else {
            return actmonth + "月" + actday + "日";
        }
    }


    /**
     * 返回 时间轴文字 MM月dd日
     *
     * @param time
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getWenZiMiaoShuTime1(String time) {
        long actTimeLong = getStringToDateLong(time);
        return StringUtils.toTime4(actTimeLong);
    }


    /**
     * 获取剩余有效时间
     *
     * @param endTime 结束时间 yyyy-MM-dd HH:mm(:ss)
     *                已过期：已过期
     *                不超过1小时：x分钟
     *                超过1小时：约x小时
     *                返回有效期 剩余xxx
     */
    @SuppressLint("SimpleDateFormat")
    public static String getRemainTime(String endTime) {
        // An end time that cannot be parsed becomes the current second, so the gap is about zero.
        long nowTimeLong = StringUtils.getTimeLong();
        long endTimeLong = StringUtils.getStringToDateLong(endTime);
        String returnStr = "";

        long chaTimeLong = endTimeLong - nowTimeLong;//秒
        int minuTime = 60;//1分钟
        // 60 * 60 = 3600 seconds.
        int hourTime = minuTime * minuTime;//1小时

        if (chaTimeLong < 0) {//过期
            returnStr = "已过期";
        } else {
            // Exactly 3600 seconds falls to the minute branch and shows "60分钟". Above that, hours
            // are truncated, so 7300 seconds shows about 2 hours; a zero gap shows 0 minutes.
            if (chaTimeLong > hourTime) {//大于1小时
                int hour = (int) (chaTimeLong / hourTime);
                returnStr = "剩余时间: 约" + hour + "小时";
            } else {//小于1小时
                int minu = (int) (chaTimeLong / minuTime);
                returnStr = "剩余时间: " + minu + "分钟";
            }
        }
        return returnStr;
    }


    /**
     * 获取活动 有效期  x天x小时x分钟
     *
     * @param endTime 结束时间 yyyy-MM-dd HH:mm(:ss)
     *                已过期：已过期
     *                不足1小时：x分钟
     *                不足1天：x小时x分钟
     *                1天以上：x天x小时x分钟
     *                返回有效期 剩余xxx
     */
    @SuppressLint("SimpleDateFormat")
    public static String getRemainTimeAct(String endTime) {
        long nowTimeLong = StringUtils.getTimeLong();
        long endTimeLong = StringUtils.getStringToDateLong(endTime);
        String returnStr = "";

        long chaTimeLong = endTimeLong - nowTimeLong;//秒
        int minuTime = 60;//1分钟
        int hourTime = minuTime * 60;//1小时
        // Despite its name this holds one day, 86400 seconds.
        int weekTime = hourTime * 24;//1天

        // Unlike getRemainTime, a gap of exactly zero already counts as expired here.
        if (chaTimeLong <= 0) {//过期
            returnStr = "已过期";
        } else {
            long day = 0;
            long hour = 0;
            long min = 0;
            if (chaTimeLong >= weekTime) {
                // Worked case: 90061 seconds gives 1 day, a remainder of 3661 giving 1 hour, and
                // 61 giving 1 minute, so "1天1小时1分钟". Leftover seconds are dropped.
                day = chaTimeLong / (weekTime);//天数
                hour = (chaTimeLong % (weekTime)) / hourTime;//小时数
                min = ((chaTimeLong % (weekTime)) % hourTime) / minuTime;//分钟
                returnStr = "众筹时间剩余 " + day + "天" + hour + "小时" + min + "分钟";
            } else {//小于1天
                if (chaTimeLong >= hourTime) {//大于1小时
                    // The gap is already under a day here, so the modulo by weekTime leaves it
                    // unchanged.
                    hour = (chaTimeLong % (weekTime)) / hourTime;//小时数
                    min = ((chaTimeLong % (weekTime)) % hourTime) / minuTime;//分钟
                    returnStr = "众筹时间剩余 " + hour + "小时" + min + "分钟";
                } else {
                    // Gaps under a minute show "0分钟" rather than expired.
                    min = ((chaTimeLong % (weekTime)) % hourTime) / minuTime;//分钟
                    returnStr = "众筹时间剩余 " + min + "分钟";
                }
            }
        }
        return returnStr;
    }


    /**
     * @param overtime 结束时间 yyyy-MM-dd HH:mm(:ss)
     * @return x天x小时
     */
    public static String getValidTime(String overtime) {
        long overTimeLong = getStringToDateLong(overtime);
        // Uses the same second-based clock as getTimeLong.
        long nowTimeLong = getNowDateTimeLong();

        long chaTimeLong = overTimeLong - nowTimeLong;//秒

        String returnStr = "";
        if (chaTimeLong < 0) {//过期
            returnStr = "0天";
        } else {
            int dayTime = 24 * 60 * 60;//1天
            int hourTime = 60 * 60;//1小时
            // Only a gap strictly above one day shows days and hours, for example 100000 seconds
            // as 1 day and 13600/3600 = 3 hours. Anything from 0 up to exactly one day shows the
            // near-expiry label.
            if (chaTimeLong > dayTime) {//大于1天
                int day = (int) (chaTimeLong / dayTime);//天
                int hour = (int) ((chaTimeLong % dayTime) / hourTime);//小时
                returnStr = day + "天" + hour + "小时";
            } else {//小于1天
                returnStr = "快过期";
            }
        }

        return returnStr;
    }


    /**
     * 获取优惠券 有效期  xxxx-xx-xx
     *
     * @param validDay 有效天数
     * @return
     */
    public static String getValidTimeYYR(int validDay) {
        String strValidTime = "";
        if (isEmpty(validDay + "")) {
            strValidTime = getyyrTime();
        } else {
            long overTimeLong = getTimeLong();
            // Adds whole days in seconds to now, so 7 days adds 604800 seconds, then formats the
            // result as yyyy-MM-dd.
            long totals = (overTimeLong + (validDay * 24 * 60 * 60));
            strValidTime = toTime1(totals);
        }
        return strValidTime;
    }


    /**
     * 获取当前系统时间戳(单位 秒)
     *
     * @return 当前系统时间戳(单位 秒)
     */

    public static long getNowDateTimeLong() {
        // Same value as getTimeLong: whole seconds since the epoch.
        return System.currentTimeMillis() / 1000;//获取系统时间的10位的时间戳
    }


    // 保留两位小数的数值
    public static String savePointTwo(double number) {
        // "#.00" always prints two decimals but no leading zero below 1, so 0.5 formats as ".50";
        // the check on the first character restores it as "0.50". The amount is returned with a
        // yuan sign in front, such as "￥3.00".
        DecimalFormat df = new DecimalFormat("#.00");
        String numberStr = "";
        String frontPart = df.format(number).substring(0, 1);
        if (frontPart.equals(".")) {
            numberStr = "0" + df.format(number);
        } else {
            numberStr = df.format(number);
        }
        return "￥" + numberStr;
    }


    // 保留两位小数的数值
    public static String savePointTwo2(double number) {
        // Same two-decimal formatting as savePointTwo, but the currency word follows the number,
        // such as "3.00元".
        DecimalFormat df = new DecimalFormat("#.00");
        String numberStr = "";
        String frontPart = df.format(number).substring(0, 1);
        if (frontPart.equals(".")) {
            numberStr = "0" + df.format(number);
        } else {
            numberStr = df.format(number);
        }
        return numberStr + "元";
    }

    // 保留两位小数的数值
    public static String savePointTwo3(double number) {
        // Same two-decimal formatting with no currency mark, such as "3.00".
        DecimalFormat df = new DecimalFormat("#.00");
        String numberStr = "";
        String frontPart = df.format(number).substring(0, 1);
        if (frontPart.equals(".")) {
            numberStr = "0" + df.format(number);
        } else {
            numberStr = df.format(number);
        }
        return numberStr;
    }

    public static int getSwidth(Context activity) {
        // The context must really be a BaseActivity, or the cast throws ClassCastException. The
        // width is the default display's width in pixels.
        DisplayMetrics dm = new DisplayMetrics();
        ((BaseActivity) activity).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }


    public static int getSheight(Context activity) {
        // Same cast requirement as getSwidth; returns the default display's height in pixels.
        DisplayMetrics dm = new DisplayMetrics();
        ((BaseActivity) activity).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }


}
