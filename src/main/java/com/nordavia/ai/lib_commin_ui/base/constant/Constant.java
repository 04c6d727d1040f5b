/*
 * Pairs each permission request code with the permissions it asks for. Code 1 asks for external
 * storage write and read, and code 2 asks for the camera.
 */
package com.nordavia.ai.lib_commin_ui.base.constant;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Constant {
    //内存卡读写权限
    public static final int WRITE_READ_EXTERNAL_CODE = 1;
    public static final String[] WRITE_READ_EXTERNAL_PERMISSION = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    //打开相机权限
    public static final int HARDWEAR_CAMERA_CODE = 2;
    public static final String[] HARDWEAR_CAMERA_PERMISSION = {CAMERA};
}
