/*
 * Builds content URIs for local files through a FileProvider whose authority is the package name
 * plus ".fileprovider". It uses one to make a view intent for an APK file.
 */
package com.nordavia.ai.lib_common_utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class Utils {

    public static Uri getPathUri(Context context, String filePath) {
        return FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", new File(filePath));
    }

    public static Intent getInstallApkIntent(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the intent; the read grant lets the handling
        // app open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(getPathUri(context, apkPath), "application/vnd.android.package-archive");
        return intent;
    }

}
