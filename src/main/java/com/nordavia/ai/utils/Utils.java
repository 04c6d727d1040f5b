/*
 * Static Android helpers: a FileProvider content URI and view intent for installing a package
 * file, a dialer launch, and duration formatting that turns a second count into Chinese hour and
 * minute text. The int formatSeconds passes its text through formatTimeSpan, which bolds and
 * enlarges every digit run and then resets the unit words to normal weight at a small size. The
 * long overload returns a plain, unstyled String.
 */
package com.nordavia.ai.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    //安装包文件的Uri
    public static Uri getPathUri(Context context, String fileUrl) {
        File file = new File(fileUrl);
        // The authority is the package name plus ".fileprovider" and must match a FileProvider
        // declared for the app; getUriForFile throws IllegalArgumentException for a file outside
        // that provider's configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }


    //安装包处理
    public static Intent getInstallApkIntent(Context context, String fileUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows launching from a non-activity context, and the read grant lets the
        // installer open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(getPathUri(context, fileUrl), "application/vnd.android.package-archive");
        return intent;
    }

    
      public static void callTelephone(Context context, String phoneNumber) {
        // ACTION_DIAL only fills in the dialer, and the user still presses call. Failures such as
        // having no dialer app are caught and printed.
        try {
            //打开拨号界面
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static SpannableString formatSeconds(int totalSeconds) {
        String formattedString;

        if (totalSeconds <= 0) {
            formattedString = "0分";
        } else {

            // Rounds to the nearest minute: 89 s gives 1.48, so 1 ("1分"); 3690 s gives 61.5, so
            // 62, shown as "1小时2分".
            int min = (int) Math.round(totalSeconds / 60.0);

            // A positive count under 30 s rounds to 0 and is shown as one minute rather than zero.
            if (min == 0) {
                formattedString = "1分";
            } else {
                if (min < 60) {
                    formattedString = min + "分";
                } else if (min == 60) {
                    formattedString = "1小时";
                } else {
                    // Splits into whole hours plus remainder, e.g. 150 min gives 2 and 30
                    // ("2小时30分"), while 120 min leaves 0 and drops the minute part.
                    int hour = min / 60;
                    int leftMin = min % 60;
                    if (leftMin == 0) {
                        formattedString = hour + "小时";
                    } else {
                        formattedString = hour + "小时" + leftMin + "分";
                    }
                }
            }

        }

        return formatTimeSpan(formattedString);
    }
    
    public static String formatSeconds(long totalSeconds) {
        String formattedString = "";
        // Only negative counts take this branch; 0 s rounds to 0 minutes and, unlike the int
        // overload, yields "1分钟".
        if (totalSeconds < 0) {
            formattedString = "0分钟";
            return formattedString;
        }
        long min = Math.round(totalSeconds / 60.0);

        if (min == 0) {
            formattedString = "1分钟";
        } else {
            if (min < 60) {
                formattedString = min + "分钟";
            } else if (min == 60) {
                formattedString = "1小时";
            } else {
                long hour = min / 60;
                long leftMin = min % 60;
                if (leftMin == 0) {
                    formattedString = hour + "小时";
                } else {
                    formattedString = hour + "小时" + leftMin + "分";
                }
            }
        }
        return formattedString;
    }
    
    

    public static SpannableString formatTimeSpan(String str) {
        if (str != null && !str.isEmpty()) {
            SpannableString sp = new SpannableString(str);

            // 数字 正则匹配字符串：[0-9]+
            Pattern p = Pattern.compile("\\d+");
            Matcher m = p.matcher(str);

            while (m.find()) {
                //一旦找到当前数字,就获取其位置
                // 并根据数字所在位置,开启"数字加粗"样式
                // 由于一段内容中可能有多个"数字",所以此处可以采用while多次来设置对应数字位置
                int start = m.start();
                // Each digit run gets bold plus a 21-unit AbsoluteSizeSpan, where true means
                // density-independent units. EXCLUSIVE_EXCLUSIVE keeps text inserted at either
                // edge unstyled.
                int end = m.end();
                sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD)
                        , start
                        , end
                        , SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                // 设置数字大小字号
                sp.setSpan(new AbsoluteSizeSpan(21, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            // Units are styled after the digit pass. "分" also matches the first character of each
            // "分钟", so those characters receive both unit spans at the same size of 12.
            setUnitStyle(sp, "分钟", 12);
            setUnitStyle(sp, "分", 12);
            setUnitStyle(sp, "小时", 12);
            return sp;
        } else {
            return new SpannableString("");
        }
    }

    private static void setUnitStyle(SpannableString sp, String unit, int sizeSp) {
        String source = sp.toString();
        int start = source.indexOf(unit);

        // Searching again from end styles every non-overlapping occurrence, not just the first;
        // indexOf returns -1 when none remain.
        while (start != -1) {
            int end = start + unit.length();

            // 设置取消加粗
            sp.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 设置单位字号
            sp.setSpan(new AbsoluteSizeSpan(sizeSp, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 查找下一个
            start = source.indexOf(unit, end);
        }
    }
}
