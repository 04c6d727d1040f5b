/*
 * Collects a feedback report made of a question type, a description of up to 200 characters, an
 * optional contact number and attached images, then submits it to the server. Images come from the
 * album picker or the camera. Each one is copied into the app cache by getRealPathFromUri, and its
 * path is kept in imageList, which the grid adapter displays. On commit, a network check runs
 * first. If images are present and the form is valid, uploadFile uploads them and passes the
 * resulting URLs to reportFeedback; otherwise reportFeedback runs directly with no paths. A
 * network monitor is started in onCreate and stopped in onDestroy.
 */
package com.nordavia.ai.view.main.mine.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_ai.utils.NetworkStateMonitor;
import com.nordavia.ai.lib_commin_ui.base.BaseTitleActivity;
import com.nordavia.ai.lib_commin_ui.utils.CommonUiUtils;
import com.nordavia.ai.lib_commin_ui.utils.QuestionImageGridSpaceItemDecoration;
import com.nordavia.ai.lib_common_utils.CommonUtils;
import com.nordavia.ai.lib_common_utils.ContextHolder;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_common_utils.SDCardUtil;
import com.nordavia.ai.lib_common_utils.StatusBarUtil;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_config.ConstantValue;
import com.nordavia.ai.lib_network.base.BaseModel;
import com.nordavia.ai.lib_network.bean.ApiResponseData;
import com.nordavia.ai.lib_network.bean.FeedBackBean;
import com.nordavia.ai.lib_network.exception.ApiException;
import com.nordavia.ai.lib_network.model.PersonalCenterModel;
import com.nordavia.ai.utils.HelpAndFeedBackUploadUtil;
import com.nordavia.ai.utils.UrlUtils;
import com.nordavia.ai.view.main.mine.adapter.QuestionImageAdapter;
import com.nordavia.ai.view.main.mine.view.FeedBackQuestionTypeDialog;
import com.nordavia.ai.view.main.mine.view.FeedBackSuccessDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HelpAndFeedBackActivity extends BaseTitleActivity implements View.OnClickListener {

    private RelativeLayout rl_question_type;
    private TextView tv_question_title_type;
    private TextView tv_question_image_count;
    private RecyclerView ry_image_show;
    private TextView tv_question_description_count;
    private EditText edit_question_description;
    private EditText edit_question_phone;
    private ImageView iv_feedback_contact_delete;

    private TextView tv_question_commit;
    /**
     * Upper bound on description length. It is enforced by both the LengthFilter and the watcher's
     * trim, and it is shown as the denominator of the counter, e.g. 37/200.
     */
    private static final int question_max_length = 200;

    /**
     * Holds local file paths shared by reference with imageAdapter, so every change must be
     * followed by notifyDataSetChanged and a refresh of the n/4 label.
     */
    private List<String> imageList; //图片
    private QuestionImageAdapter imageAdapter; //图像适配器

    private FeedBackQuestionTypeDialog feedBackQuestionTypeDialog;
    /**
     * Rebuilt on every call to openImageChooserActivity; its camera and album buttons route back
     * into onClick, which dismisses it.
     */
    private PopupWindow selectPhotoPopupWindow;

    /**
     * Request codes matched in onActivityResult so album picks and camera shots are handled
     * separately.
     */
    private static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 200;
    private static final int FILECHOOSER_CAMERA_RESULTCODE_FOR_ANDROID_5 = 300;

    /**
     * File name of the camera output under the app's external DCIM folder; the same file is reused
     * for every shot.
     */
    public static final String IMAGE = "camera_photos.jpg";

    private FeedBackSuccessDialog feedBackSuccessDialog;

    /**
     * Selected question type as the position reported by the type dialog; -1 means none has been
     * chosen yet and makes check fail.
     */
    private int type = -1;


    private NetworkStateMonitor networkMonitor;

    /**
     * Launches the screen from any Context without extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, HelpAndFeedBackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setShowTitle(false);
        StatusBarUtil.statusBarLightMode(this);
        setContentView(R.layout.activity_app_help_and_feedback);

        // The layout must be set before any findViewById, and initView must run before initClick
        // and initAdapter, since both use the views it looks up.
        initNetWork();
        initView();
        initClick();
        initAdapter();
    }

    @Override
    protected int getTitleTopMargin() {
        // Converts 40 dp into pixels for the current density, e.g. 120 px at a density of 3.
        return DesityUtil.dip2px(this, 40);
    }

    /**
     * The monitor obtained here is queried on commit and stopped in onDestroy.
     */
    private void initNetWork() {
        // 获取单例实例
        networkMonitor = NetworkStateMonitor.getInstance(this);

        // 启动网络监听
        networkMonitor.startMonitoring();
    }

    private void initView() {
        rl_question_type = findViewById(R.id.rl_question_type);
        tv_question_title_type = findViewById(R.id.tv_question_title_type);
        tv_question_image_count = findViewById(R.id.tv_question_image_count);
        ry_image_show = findViewById(R.id.ry_image_show);
        tv_question_description_count = findViewById(R.id.tv_question_description_count);
        edit_question_description = findViewById(R.id.edit_question_description);
        edit_question_phone = findViewById(R.id.edit_question_phone);
        iv_feedback_contact_delete = findViewById(R.id.iv_feedback_contact_delete);
        tv_question_commit = findViewById(R.id.tv_question_commit);
    }

    private void initClick() {
        findViewById(R.id.question_title_left).setOnClickListener(this);
        findViewById(R.id.iv_question_right).setOnClickListener(this);
        rl_question_type.setOnClickListener(this);
        tv_question_commit.setOnClickListener(this);
        iv_feedback_contact_delete.setOnClickListener(this);
        edit_question_description.setOnClickListener(this);

        // The LengthFilter stops typing past 200 characters, and the watcher below also trims any
        // excess in afterTextChanged and keeps the counter label in step.
        edit_question_description.setFilters(new InputFilter[]{new InputFilter.LengthFilter(question_max_length)});
        edit_question_description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter is only updated for lengths within the limit, e.g. 37 characters
                // shows 37/200.
                int len = s.length();
                if (len > question_max_length) {
                    return;
                }
                tv_question_description_count.setText(len + "/" + question_max_length);
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                if (length > question_max_length) {
                    // Deleting the tail re-enters the watcher, after which the length is 200 and
                    // the counter reads 200/200.
                    s.delete(question_max_length, length);
                }
            }
        });

        /**
         * 监听输入框焦点
         */
        edit_question_description.setOnFocusChangeListener((v, hasFocus) -> {
            // Opens the soft keyboard when the field gains focus, unless DesityUtil reports it is
            // already showing.
            if (hasFocus) {
                if (!DesityUtil.isKeyboardShowing(edit_question_description)) {
                    DesityUtil.openKeyBoard(this, edit_question_description);
                }
            }
        });

        edit_question_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = s.length();
                // The clear icon is visible only while the contact field holds text.
                iv_feedback_contact_delete.setVisibility(len > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * 初始化图片上传适配器
     */
    private void initAdapter() {
        // Four columns per row; the adapter reads imageList directly, so the list must exist
        // before the adapter is built.
        imageList = new ArrayList<>();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        ry_image_show.setLayoutManager(gridLayoutManager);

        imageAdapter = new QuestionImageAdapter(imageList, this);
        ry_image_show.setAdapter(imageAdapter);

        ry_image_show.addItemDecoration(new QuestionImageGridSpaceItemDecoration(this, 5));
        imageAdapter.setOnItemChildClickListener(new QuestionImageAdapter.OnItemChildClickListener() {
            @Override
            public void onChildClick() {
                // Tapping the add cell opens the camera/album popup.
                openImageChooserActivity();
            }

            @Override
            public void onDeleteClick(int position) {
                // Removes the path at the tapped position and refreshes both the grid and the
                // count, e.g. 3 images become 2/4.
                imageList.remove(position);
                imageAdapter.notifyDataSetChanged();
                tv_question_image_count.setText(imageList.size() + "/4");
            }
        });
    }


    /**
     * 判断条件是否达标
     */
    private boolean check() {
        // Runs in order and stops at the first failure, showing one centred toast: the type is
        // checked first, then that the description is not empty. The contact number is not
        // checked.
        if (type == -1) {
            showToast("请选择问题类型");
            return false;
        }

        if (edit_question_description.getText().toString().isEmpty()) {
            showToast("请描述您所遇到的问题");
            return false;
        }
        return true;
    }


    @SuppressLint("ShowToast")
    private void showToast(String msg) {
        //自定义toast
        Toast toast = Toast.makeText(HelpAndFeedBackActivity.this, msg,
                Toast.LENGTH_SHORT);
        // Centres the toast instead of using the default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        //居中显示
        toast.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.question_title_left:
                finish();
                break;
            case R.id.iv_question_right: //常见问题手册
                // Opens the question manual in a web view.
                String url = UrlUtils.getFeedBackUrl();
                UrlUtils.goToWebView(this, url, "产品问题手册");
                break;
            case R.id.rl_question_type:
                // The type dialog is created once and reused; the listener set on each open writes
                // the chosen position into type and its label into the title.
                if (feedBackQuestionTypeDialog == null) {
                    feedBackQuestionTypeDialog = new FeedBackQuestionTypeDialog(this);
                }
                feedBackQuestionTypeDialog.setTargetView(rl_question_type);
                feedBackQuestionTypeDialog.showDiaLogLocation();
                feedBackQuestionTypeDialog.setDialogOnClickListener(new FeedBackQuestionTypeDialog.DialogOnClickListener() {
                    @Override
                    public void clickItemPositionMsg(int position, String msg) {
                        type = position;
                        tv_question_title_type.setText(msg);
                    }
                });
                break;
            case R.id.edit_question_description:
                if (!DesityUtil.isKeyboardShowing(edit_question_description)) {
                    DesityUtil.openKeyBoard(HelpAndFeedBackActivity.this, edit_question_description);
                }
                break;
            case R.id.tv_question_commit: //提交问题
                // Without network, commit stops here before any validation or upload.
                if (!networkMonitor.isNetworkAvailable()) {
                    showToast("无网络连接，请稍后重试");
                    return;
                }

                // Images are uploaded only when the form is valid. Otherwise reportFeedback runs
                // with null, and since it calls check again, an invalid form shows its toast there
                // and nothing is sent.
                if (imageList.size() > 0 && check()) {
                    showLoading("正在提交中");
                    uploadFile(imageList);
                } else {
                    //没有选择图片或条件未达标
                    reportFeedback(null);
                }
                break;
            case R.id.iv_feedback_contact_delete:
                edit_question_phone.setText("");
                break;
            case R.id.btn_choose_camera:
                // The popup is dismissed first, which restores the window alpha through its
                // dismiss listener.
                selectPhotoPopupWindow.dismiss();

                //判断相机是否可用
                if (CommonUtils.isCameraCanUse(this)) {
                    // If the camera permission is missing, an explanation view is shown and the
                    // request is made; onRequestPermissionsResult hides the view and opens the
                    // camera if the permission is granted.
                    if (hasPermission(Manifest.permission.CAMERA)) {
                        //拍照
                        openCamera();
                    } else {
                        CommonUiUtils.showPermissionMsgView(
                                this,
                                getString(R.string.txt_permission_tips),
                                getString(R.string.txt_request_camera_photo_permission_tips),
                                null);

                        //说明没有拍照权限
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, ConstantValue.ACTIVITY_CAMERA_REQ_PERMISSION_CODE);
                    }
                } else {
                    ToastUtils.showLongText(getString(R.string.txt_not_support_camera));
                }
                break;
            case R.id.btn_choose_photo: //相册
                selectPhotoPopupWindow.dismiss();
                // From Android 13 (TIRAMISU) on, no storage permission is requested and the picker
                // opens directly; below that, READ_EXTERNAL_STORAGE must be granted first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    openAlbumChooseImage();
                } else {
                    CommonUiUtils.showPermissionMsgView(
                            this,
                            getString(R.string.txt_permission_tips),
                            getString(R.string.txt_request_camera_photo_permission_tips),
                            null);

                    //说明没有读取相册权限
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, ConstantValue.ACTIVITY_STORE_REQ_PERMISSION_CODE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开图片选择
     */
    public void openImageChooserActivity() {
        // A new popup is inflated on each call and replaces the previous reference.
        View view = LayoutInflater.from(this).inflate(R.layout.lay_select_picture_dialog, null);

        // Focusable popup spanning the full width at the height of its content.
        selectPhotoPopupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        TextView btn_choose_camera = view.findViewById(R.id.btn_choose_camera);
        TextView btn_choose_photo = view.findViewById(R.id.btn_choose_photo);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);

        //添加监听面板
        btn_choose_camera.setOnClickListener(this);
        // Both buttons are handled by this activity's onClick through their view ids.
        btn_choose_photo.setOnClickListener(this);

        // 点击弹窗内容区域上方时关闭弹窗
        view.setOnTouchListener((v, event) -> {
            // The listener consumes every touch event; a release above the top of pop_layout
            // closes the popup.
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < view.findViewById(R.id.pop_layout).getTop()) {
                    selectPhotoPopupWindow.dismiss();
                }
            }
            return true;
        });

        btn_cancel.setOnClickListener(view1 -> selectPhotoPopupWindow.dismiss());

        // 设置样式
        selectPhotoPopupWindow.setAnimationStyle(R.style.take_photo_anim);

        // 弹窗关闭时恢复背景
        selectPhotoPopupWindow.setOnDismissListener(() -> {
            // Restores full opacity and removes the dim flag set when the popup was shown.
            WindowManager.LayoutParams lp1 = getWindow().getAttributes();
            lp1.alpha = 1.0f;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(lp1);
        });

        //显示在底部
        selectPhotoPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // After the popup is shown at the bottom, the activity window is dimmed to half opacity;
        // the dismiss listener undoes both changes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;

        //添加蒙版
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }


    /**
     * 权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission explanation view is hidden whatever the outcome.
        CommonUiUtils.hidePermissionMsgView();

        switch (requestCode) {
            case ConstantValue.ACTIVITY_CAMERA_REQ_PERMISSION_CODE://相机权限
                // Only the first result is checked because each request asks for a single
                // permission.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //获取权限后拍照
                    openCamera();
                } else {
                    showToast("您拒绝了权限申请，无法拍照!");
                }
                return;
            case ConstantValue.ACTIVITY_STORE_REQ_PERMISSION_CODE://相册权限
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //获取相册权限
                    openAlbumChooseImage();
                } else {
                    showToast("你拒绝了权限申请，无法上传附件!");
                }
                return;
            default:
                break;
        }
    }

    /**
     * 打开相册选择照片
     */
    private void openAlbumChooseImage() {
        // GET_CONTENT with the openable category returns a content Uri, which getRealPathFromUri
        // then copies into the cache.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // 可选：指定支持的格式
        String[] mimeTypes = {"image/jpeg", "image/png", "image/gif", "image/webp", "image/heic"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

        Intent chooser = Intent.createChooser(intent, "选择图片");
        // 确保有应用能处理该Intent，避免崩溃
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(chooser, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
        } else {
            Toast.makeText(this, "未找到可打开的相册应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开相机拍照
     */
    public void openCamera() {
        // Stops with a toast when SDCardUtil reports that external storage is unavailable.
        if (!SDCardUtil.isSDCardEnableByEnvironment()) {
            Toast.makeText(HelpAndFeedBackActivity.this, "请检查您的SD卡!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The output file in the app's external DCIM directory is deleted and recreated before
        // each shot; a creation failure is only logged.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsoluteFile()
                + File.separator + IMAGE);

        //创建文件
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // The file is shared through the app's FileProvider authority with read permission.
            // Any exception here, such as no camera app being found, shows the unsupported-camera
            // message.
            Uri imageUri = FileProvider.getUriForFile(this, ContextHolder.FILE_PROVIDER, file);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE); //"android.media.action.IMAGE_CAPTURE"
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, FILECHOOSER_CAMERA_RESULTCODE_FOR_ANDROID_5);
        } catch (Exception e) {
            showToast(getString(R.string.txt_not_support_camera));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (resultCode == Activity.RESULT_OK) {
                // A null intent or a missing data Uri leaves the list unchanged.
                Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;

                if (result == null) {
                    return;
                }

                //显示图片到列表
                String realPath = getRealPathFromUri(result);
                // A failed copy yields null, and the pick is ignored with no message.
                if (realPath == null) {
                    return;
                }
                // Each successful pick appends one path and updates the count, e.g. from 1/4 to
                // 2/4.
                imageList.add(realPath);
                imageAdapter.notifyDataSetChanged();
                tv_question_image_count.setText(imageList.size() + "/4");

            }
        } else if (requestCode == FILECHOOSER_CAMERA_RESULTCODE_FOR_ANDROID_5) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera writes to the file given in EXTRA_OUTPUT, so the result intent is not
                // read; the same path is rebuilt and turned back into a FileProvider Uri.
                File outFile = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath()
                        + File.separator + IMAGE);

                Uri result = FileProvider.getUriForFile(this, ContextHolder.FILE_PROVIDER, outFile);

                if (result != null) {
                    //显示图片到列表
                    String realPath = getRealPathFromUri(result);
                    // The content Uri is copied into a fresh cache file, so later shots that
                    // overwrite camera_photos.jpg do not change paths already in the list.
                    if (realPath == null) {
                        return;
                    }
                    imageList.add(realPath);
                    imageAdapter.notifyDataSetChanged();
                    tv_question_image_count.setText(imageList.size() + "/4");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // As the screen is torn down, an open popup and success dialog are dismissed and network
        // monitoring is stopped.
        if (null != selectPhotoPopupWindow && selectPhotoPopupWindow.isShowing()) {
            selectPhotoPopupWindow.dismiss();
        }

        if (null != feedBackSuccessDialog && feedBackSuccessDialog.isShowing()) {
            feedBackSuccessDialog.dismiss();
        }

        //退出页面时停止网络监听
        if (networkMonitor != null) {
            networkMonitor.stopMonitoring();
        }
    }

    /**
     * 将 Uri 转换为文件路径
     *
     * @param contentUri 图片的 Uri
     * @return 文件绝对路径（若转换失败返回 null）
     */
    private String getRealPathFromUri(Uri contentUri) {
        // Null input returns null.
        if (contentUri == null) return null;

        // 1. 处理 file:// 类型的 Uri（直接获取文件路径）
        if (contentUri.getScheme() != null && contentUri.getScheme().equals("file")) {
            // file Uris already carry a path, which is returned as is without copying.
            return contentUri.getPath();
        }

        // 2. 其他 Uri：将内容写入缓存文件
        try (InputStream is = getContentResolver().openInputStream(contentUri)) {
            File tempFile = File.createTempFile("temp_img", ".jpg", getCacheDir());
            try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                return tempFile.getAbsolutePath();
            }
        } catch (Exception e) {
            // Any failure in opening, creating or copying is logged, and the method falls through
            // to return null.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends the form with the image URLs from uploadFile; null is treated as an empty list, so
     * text-only feedback still goes out.
     */
    private void reportFeedback(List<String> paths) {
        if (paths == null) {
            paths = new ArrayList<>();
        }

        String question_desc = edit_question_description.getText().toString();
        String question_phone = edit_question_phone.getText().toString();

        // Validation also runs here, so every path into this method is guarded; a failed check
        // shows its toast and sends nothing.
        if (!check()) {
            return;
        }

        showLoading("正在提交中");
        // The model is created with four null arguments and used only for this call.
        PersonalCenterModel personalCenterModel = new PersonalCenterModel(null, null, null, null);
        personalCenterModel.sendFeedBack(type, question_desc, question_phone, paths, new BaseModel.onCallBack<ApiResponseData<FeedBackBean>>() {
            @Override
            public void onSuccess(ApiResponseData<FeedBackBean> data) {
                closeLoading();
                // The success dialog is created and shown only when none exists yet.
                if (feedBackSuccessDialog == null) {
                    feedBackSuccessDialog = new FeedBackSuccessDialog(HelpAndFeedBackActivity.this);
                    feedBackSuccessDialog.setActivity(HelpAndFeedBackActivity.this);
                    feedBackSuccessDialog.show();
                }
            }

            @Override
            public void onFail(ApiResponseData<FeedBackBean> data) {
                // A message from the server is shown when present; an empty one is replaced by a
                // generic error text.
                String errorMsg = data.getMsg();
                closeLoading();
                if (errorMsg.isEmpty()) {
                    errorMsg = "出现错误~";
                }
                showToast(errorMsg);
            }

            @Override
            public void onError(ApiException e) {
                // Errors reported through onError close the loader and show the generic error
                // toast.
                closeLoading();
                showToast("出现错误~");
            }
        });
    }


    private void uploadFile(List<String> imagePathList) {
        // Each path becomes a File for the uploader, in the same order as imageList.
        List<File> videoPathList = new ArrayList<>();
        for (int i = 0; i < imagePathList.size(); i++) {
            videoPathList.add(new File(imagePathList.get(i)));
        }
        // The uploader singleton is bound to this activity before the upload starts.
        HelpAndFeedBackUploadUtil.getInstance().init(this);
        HelpAndFeedBackUploadUtil.getInstance().startUploadVideos(videoPathList);

        // On success the uploaded file URLs go to reportFeedback; on failure the feedback is still
        // sent, without images.
        HelpAndFeedBackUploadUtil.getInstance().setUploadFileListener(new HelpAndFeedBackUploadUtil.UploadFileListener() {
            @Override
            public void onSuccess(List<String> fileUrlList) {
                reportFeedback(fileUrlList);
            }

            @Override
            public void onFail(String errorMsg) {
                reportFeedback(null);
            }
        });
    }

}
