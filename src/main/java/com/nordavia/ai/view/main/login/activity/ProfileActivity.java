/*
 * Collects a child's profile on one screen split into three panels: avatar, nickname and gender,
 * then dance experience, then birthday. It sends the profile through LoginModel. currentStep
 * records the visible panel; showStep swaps the panels, and the back key and back button step
 * backwards through them. The avatar is either the per-gender default from the login info or an
 * image taken by camera or picked from the gallery, then uploaded through AiModel. A successful
 * save stores the user id, posts a LoginSuccessedEvent and closes the activity. The activity is
 * also the callback view for both models, so network results come back into its own methods.
 */
package com.nordavia.ai.view.main.login.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_base.model.LoginSuccessedEvent;
import com.nordavia.ai.lib_commin_ui.Wheelview.BirthdayPickerView;
import com.nordavia.ai.lib_commin_ui.base.BaseTitleActivity;
import com.nordavia.ai.lib_commin_ui.utils.CommonUiUtils;
import com.nordavia.ai.lib_common_utils.AndroidBug5497Workaround;
import com.nordavia.ai.lib_common_utils.CommonUtils;
import com.nordavia.ai.lib_common_utils.ContextHolder;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_common_utils.LogUtil;
import com.nordavia.ai.lib_common_utils.SDCardUtil;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_common_utils.StatusBarUtil;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_config.ConstantValue;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_network.bean.ActionUpload;
import com.nordavia.ai.lib_network.bean.AppLoginInfo;
import com.nordavia.ai.lib_network.bean.AppSaveStudent;
import com.nordavia.ai.lib_network.interfacee.AiDataContract;
import com.nordavia.ai.lib_network.interfacee.LoginDataContract;
import com.nordavia.ai.lib_network.model.AiModel;
import com.nordavia.ai.lib_network.model.LoginModel;
import com.nordavia.ai.lib_network.utils.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles clicks for its own views and for the photo popup's buttons in one switch, and receives
 * save and upload results through the two contract view interfaces.
 */
public class ProfileActivity extends BaseTitleActivity implements View.OnClickListener, LoginDataContract.ActionSaveStudentView, AiDataContract.ActionUploadView {

    private PopupWindow selectPhotoPopupWindow;
    private RelativeLayout lay_back;
    private ProgressBar progress_bar;
    private ImageView iv_avatar;
    private ImageView iv_edit_avatar;
    private EditText et_nickname;
    private BirthdayPickerView birthday_picker;
    private Button btn_start_ai;
    private LinearLayout lay_female;
    private LinearLayout lay_male;
    private Button btn_next_step;
    private LinearLayout lay_step_one;
    private LinearLayout lay_step_two;
    private LinearLayout lay_step_three;
    private TextView tv_opt_name;
    private TextView tv_opt_name_desc;
    private TextView tv_dance_age0;
    private TextView tv_dance_age1;
    private TextView tv_dance_age2;
    private TextView tv_dance_age3;
    private TextView tv_dance_age4;
    private LinearLayout main_content_layout;

    /**
     * Login payload passed in by start(); its userinfo supplies the starting nickname, the two
     * default avatar URLs and the starting dance age.
     */
    private AppLoginInfo appSmsLogin;
    private LoginModel loginModel;
    private AiModel aiModel;
    /**
     * Set only by the birthday picker listener; while it is still empty, doSaveData sends today's
     * date instead.
     */
    private String currentBirthday;
    private Date birthDate;
    /**
     * Gender code sent to the server: 2 for female, 1 for male. It starts as female to match
     * isFemaleSelected.
     */
    private int gender = SEX_FAMALE;
    /**
     * Avatar URL sent with the save: either the default for the current gender or the full URL of
     * an uploaded image.
     */
    private String avatar;
    /**
     * Index of the visible panel, from 1 to 3; showStep stores each value it is given.
     */
    private int currentStep = STEP_ONE;
    private boolean isFemaleSelected = true;
    private boolean isMaleSelected = false;
    /**
     * 0 until an upload succeeds, then FLAG_CUSTOM_UPLOAD. It is sent with the save and stops a
     * later gender change from replacing the custom avatar.
     */
    private int uploadImageFlag;

    public static final int FLAG_CUSTOM_UPLOAD = 1;

    /**
     * Fixed file name for camera shots; openCamera and onActivityResult build the same path from
     * it.
     */
    public static final String IMAGE = "camera_photos.jpg";
    private static final int SEX_FAMALE = 2; // 女生
    private static final int SEX_MALE = 1; // 男生
    public static final String EXTRA_APP_SMS_LOGIN = "extra_app_sms_login";
    public static final int STEP_ONE = 1;
    public static final int STEP_TWO = 2;
    public static final int STEP_THREE = 3;
    /**
     * Request codes for the gallery chooser and the camera, matched in onActivityResult.
     */
    private static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 200;
    private static final int FILECHOOSER_CAMERA_RESULTCODE_FOR_ANDROID_5 = 300;
    /**
     * Index from 0 to 4 of the chosen experience option, seeded from the login info's dance age.
     */
    private int selectDanceAge = 0;

    /**
     * The login info travels as an intent extra and is read back in initVariables with
     * getSerializableExtra.
     */
    public static void start(Context context, AppLoginInfo appSmsLogin) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(EXTRA_APP_SMS_LOGIN, appSmsLogin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        AndroidBug5497Workaround.assistActivity(this);
        StatusBarUtil.statusBarLightMode(this);
        // initVariables must run before initViews, which reads appSmsLogin and birthDate;
        // listeners are attached last, once the view fields are assigned.
        initVariables();
        initViews();
        initListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the back key, goes back one panel instead of leaving. For example, from step 3
        // currentStep becomes 2 and showStep(2) shows the dance-age panel. Only on step 1 does
        // default handling run and close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentStep > STEP_ONE) {
                currentStep--;
                showStep(currentStep);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the photo popup if it is still showing, so its window does not outlive the
        // activity.
        if (selectPhotoPopupWindow != null && selectPhotoPopupWindow.isShowing()) {
            selectPhotoPopupWindow.dismiss();
        }
    }

    private void initVariables() {
        // The activity is the only non-null argument, so it receives the save results as
        // ActionSaveStudentView.
        loginModel = new LoginModel(null, null, null, this, null, null);
        aiModel = new AiModel(null, null, null, this, null, null, null, null, null, null);
        appSmsLogin = (AppLoginInfo) getIntent().getSerializableExtra(EXTRA_APP_SMS_LOGIN);
        // gender still holds its initial female value here, so the woman's default avatar is the
        // one picked at start.
        if (appSmsLogin != null && appSmsLogin.getUserinfo() != null) {
            avatar = gender == SEX_FAMALE ? appSmsLogin.getUserinfo().getAvatar_woman() :
                    appSmsLogin.getUserinfo().getAvatar_man();
            selectDanceAge = appSmsLogin.getUserinfo().getDance_age();
        }
    }


    @Override
    protected int getTitleTopMargin() {
        // Moves the title down by 40 dp, converted to pixels for the device's density.
        return DesityUtil.dip2px(this, 40);
    }

    private void initViews() {
        showTitleBar(false);
        lay_step_one = findViewById(R.id.lay_step_one);
        lay_step_two = findViewById(R.id.lay_step_two);
        lay_step_three = findViewById(R.id.lay_step_three);
        main_content_layout = findViewById(R.id.main_content_layout);
        iv_avatar = findViewById(R.id.iv_avatar);
        iv_edit_avatar = findViewById(R.id.iv_edit_avatar);
        et_nickname = findViewById(R.id.et_nickname);
        et_nickname.setText(appSmsLogin.getUserinfo().getNickname());
        btn_start_ai = findViewById(R.id.btn_start_ai);
        lay_female = findViewById(R.id.lay_female);
        lay_male = findViewById(R.id.lay_male);
        btn_next_step = findViewById(R.id.btn_next_step);
        lay_back = findViewById(R.id.lay_back);
        progress_bar = findViewById(R.id.progress_bar);
        birthday_picker = findViewById(R.id.birthday_picker);
        birthday_picker.setBirthDate(birthDate);
        // Each date change updates both the Date and the formatted string that doSaveData sends.
        birthday_picker.setOnDateSetListener(date -> {
            birthDate = date;
            currentBirthday = DateUtils.formatDate2(birthDate);
        });
        tv_opt_name = findViewById(R.id.tv_opt_name);
        tv_opt_name_desc = findViewById(R.id.tv_opt_name_desc);

        // Applies the starting female-selected state to the two gender tiles.
        refreshGenderSelectionUI();

        tv_dance_age0 = findViewById(R.id.tv_dance_age0);
        tv_dance_age0.setSelected(true);
        tv_dance_age1 = findViewById(R.id.tv_dance_age1);
        tv_dance_age2 = findViewById(R.id.tv_dance_age2);
        tv_dance_age3 = findViewById(R.id.tv_dance_age3);
        tv_dance_age4 = findViewById(R.id.tv_dance_age4);
    }

    /**
     * Clears all five options; each caller then selects only the tapped one.
     */
    private void refreshDanceAgeSelectionUI() {
        tv_dance_age0.setSelected(false);
        tv_dance_age1.setSelected(false);
        tv_dance_age2.setSelected(false);
        tv_dance_age3.setSelected(false);
        tv_dance_age4.setSelected(false);
    }

    private void refreshGenderSelectionUI() {
        // Expects each gender layout's first child to be an ImageView. The chosen tile gets alpha
        // 0.8 and the other keeps 1.0.
        ImageView img_female_mask = (ImageView) lay_female.getChildAt(0);
        ImageView img_male_mask = (ImageView) lay_male.getChildAt(0);
        if (img_female_mask != null) {
            img_female_mask.setAlpha(isFemaleSelected ? 0.8f : 1.0f);
        }

        if (img_male_mask != null) {
            img_male_mask.setAlpha(isMaleSelected ? 0.8f : 1.0f);
        }
    }

    private void doSaveData() {
        // Shows the loading view before the request; both save callbacks close it.
        showLoading(getString(R.string.txt_loading));
        // With no birthday chosen, sends today's date, formatted the same way as picker dates.
        if (TextUtils.isEmpty(currentBirthday)) {
            Date date = new Date();
            currentBirthday = DateUtils.formatDate2(date);
        }
        // The nickname is read from the field at submit time, so edits made after step one are
        // included.
        loginModel.saveStudent(currentBirthday, gender, avatar, et_nickname.getText().toString(), uploadImageFlag, selectDanceAge);
    }

    private void initListeners() {
        iv_edit_avatar.setOnClickListener(this);
        btn_start_ai.setOnClickListener(this);
        lay_female.setOnClickListener(this);
        lay_male.setOnClickListener(this);
        btn_next_step.setOnClickListener(this);
        lay_back.setOnClickListener(this);
        tv_dance_age0.setOnClickListener(this);
        tv_dance_age1.setOnClickListener(this);
        tv_dance_age2.setOnClickListener(this);
        tv_dance_age3.setOnClickListener(this);
        tv_dance_age4.setOnClickListener(this);
    }

    // 提交个人中心的资料完成的信息
    private void submitProfile() {
        doSaveData();
    }

    /**
     * Posts an event marked as coming from the profile page for subscribers, then closes this
     * screen.
     */
    private void switchTaskListPage() {
        LoginSuccessedEvent event = new LoginSuccessedEvent();
        event.setFromRegistProfilePage(true);
        EventBus.getDefault().post(event);
        finish();
    }

    // 选择性别
    private void refreshSexView(boolean isFemaleSelected) {
        // 刷新
        this.isFemaleSelected = isFemaleSelected;
        // The two flags are set as opposites, so exactly one gender tile is shown as chosen.
        this.isMaleSelected = !isFemaleSelected;
        refreshGenderSelectionUI();
        gender = isFemaleSelected ? ProfileActivity.SEX_FAMALE : ProfileActivity.SEX_MALE;
        // Keeps a custom uploaded avatar; otherwise switches to the default for the new gender.
        // For example, tapping male with the flag at 0 sets gender to 1 and avatar to
        // getAvatar_man().
        if (uploadImageFlag != FLAG_CUSTOM_UPLOAD) {
            avatar = gender == SEX_FAMALE ? appSmsLogin.getUserinfo().getAvatar_woman() :
                    appSmsLogin.getUserinfo().getAvatar_man();
        }
        // Picking a gender also moves on to the dance-age panel.
        showStep(STEP_TWO);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.iv_edit_avatar:
                openImageChooserActivity();
                break;
            case R.id.lay_female:
                refreshSexView(true);
                break;
            case R.id.lay_male:
                refreshSexView(false);
                break;
            // The next-step and start buttons both end in doSaveData, so both submit the same
            // fields.
            case R.id.btn_next_step:
                doSaveData();
                break;
            case R.id.btn_start_ai:
                submitProfile();
                break;
            // Each option stores its index, leaves only its own view selected and moves on to the
            // birthday panel.
            case R.id.tv_dance_age0:
                selectDanceAge = 0;
                refreshDanceAgeSelectionUI();
                tv_dance_age0.setSelected(true);
                showStep(STEP_THREE);
                break;
            case R.id.tv_dance_age1:
                selectDanceAge = 1;
                refreshDanceAgeSelectionUI();
                tv_dance_age1.setSelected(true);
                showStep(STEP_THREE);
                break;
            case R.id.tv_dance_age2:
                selectDanceAge = 2;
                refreshDanceAgeSelectionUI();
                tv_dance_age2.setSelected(true);
                showStep(STEP_THREE);
                break;
            case R.id.tv_dance_age3:
                selectDanceAge = 3;
                refreshDanceAgeSelectionUI();
                tv_dance_age3.setSelected(true);
                showStep(STEP_THREE);
                break;
            case R.id.tv_dance_age4:
                selectDanceAge = 4;
                refreshDanceAgeSelectionUI();
                tv_dance_age4.setSelected(true);
                showStep(STEP_THREE);
                break;
            // The on-screen back button goes back one panel; on step one it closes the activity.
            case R.id.lay_back:
                if (currentStep == STEP_THREE) {
                    showStep(STEP_TWO);
                } else if(currentStep == STEP_TWO){
                    showStep(STEP_ONE);
                } else{
                    finish();
                }
                break;
            // These two buttons belong to the popup; it is dismissed before the camera or chooser
            // opens.
            case R.id.btn_choose_camera:
                selectPhotoPopupWindow.dismiss();
                // Checks the camera can be used before asking for permission. If permission is
                // missing, an explanation banner is shown and the request goes out;
                // onRequestPermissionsResult then hides the banner and calls openCamera on grant.
                if (!CommonUtils.isCameraCanUse(this)) {
                    ToastUtils.showLongText(getString(R.string.txt_not_support_camera));
                    return;
                }
                boolean hasPermission1 = hasPermission("android.permission.CAMERA");
                if (hasPermission1) {
                    openCamera();
                } else {
                    CommonUiUtils.showPermissionMsgView(this, getString(R.string.txt_permission_tips),
                            getString(R.string.txt_request_camera_photo_permission_tips), null);
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, ConstantValue.ACTIVITY_CAMERA_REQ_PERMISSION_CODE);
                }
                break;
            case R.id.btn_choose_photo:
                selectPhotoPopupWindow.dismiss();
                // From API level 33 the read-storage check is skipped and the chooser opens
                // directly; below that, the permission must already be granted or is requested
                // first.
                boolean permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || hasPermission("android.permission.READ_EXTERNAL_STORAGE");
                if (permission) {
                    openFileChooseImplyForAndroid();
                } else {
                    CommonUiUtils.showPermissionMsgView(this, getString(R.string.txt_permission_tips),
                            getString(R.string.txt_request_camera_photo_permission_tips), null);
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, ConstantValue.ACTIVITY_STORE_REQ_PERMISSION_CODE);
                }
                break;
            default: {
                break;
            }
        }
    }

    private void openFileChooseImplyForAndroid() {
        // Asks for any openable image through a system chooser; the picked URI returns under
        // FILECHOOSER_RESULTCODE_FOR_ANDROID_5.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, ProfileActivity.FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    //调用相机
    public void openCamera() {
        // Stops with a toast when external storage is not available.
        if (!SDCardUtil.isSDCardEnableByEnvironment()) {
            Toast.makeText(ProfileActivity.this, "请检查您的SD卡!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Uses one fixed file in the app's DCIM folder, deleted and recreated empty before each
        // shot, so the previous photo is replaced.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsoluteFile() + File.separator + ProfileActivity.IMAGE);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // The camera writes to a FileProvider content URI passed as EXTRA_OUTPUT. If building
            // the URI or starting the camera throws, a not-supported toast is shown.
            Uri uri = FileProvider.getUriForFile(ProfileActivity.this, ContextHolder.FILE_PROVIDER, file);
            Intent open_camera_intent = new Intent();
            open_camera_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            open_camera_intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            open_camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(open_camera_intent, ProfileActivity.FILECHOOSER_CAMERA_RESULTCODE_FOR_ANDROID_5);
        } catch (Exception e) {
            Toast.makeText(ProfileActivity.this, getString(R.string.txt_not_support_camera), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * 拍照、选图片之后
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // For the gallery, the image URI comes from the returned intent's data; no URI means no
        // upload.
        if (requestCode == ProfileActivity.FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (resultCode == RESULT_OK) {
                Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
                LogUtil.log("ProfileActivity.onActivityResult() result = " + result);
                if (result != null) {
                    uploadImageToServer(result);
                }
            }
        } else if (requestCode == ProfileActivity.FILECHOOSER_CAMERA_RESULTCODE_FOR_ANDROID_5) {
            if (resultCode == RESULT_OK) {
                // The camera result carries no URI here, so the photo is found at the same fixed
                // path that openCamera gave as output.
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + ProfileActivity.IMAGE);
                Uri result = FileProvider.getUriForFile(ProfileActivity.this, ContextHolder.FILE_PROVIDER, file);
                LogUtil.log("ProfileActivity.onActivityResult() result 2 = " + result);
                if (result != null) {
                    uploadImageToServer(result);
                }
            }
        }
    }

    private void uploadImageToServer(Uri uri) {
        try {
            // If getRealPathFromUri returns null, the File constructor throws
            // NullPointerException; the catch below turns that into the upload-failed toast.
            File file = new File(getRealPathFromUri(uri));
            showLoading(getString(R.string.txt_image_uploading));
            // The result arrives later in onActionUploadViewSuccess or onActionUploadViewFailed.
            aiModel.actionUpload(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("ProfileActivity.uploadImageToServer() error:" + e.getMessage());
            ToastUtils.showLongText(getString(R.string.txt_image_upload_failed));
        }
    }

    /**
     * 把 path转换成 实际路径。
     */
    private String getRealPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }

        // 1. 如果是 file:// 直接返回路径
        if (uri.getScheme() != null && uri.getScheme().equals("file")) {
            return uri.getPath();
        }

        // 2. 如果是 content://，复制到缓存目录
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            // 创建临时文件
            File tempFile = File.createTempFile("temp_img", ".jpg", getCacheDir());
            try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                byte[] buffer = new byte[4096];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
                fos.flush();
            }
            return tempFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hides the explanation banner shown before the request, whatever the outcome.
        CommonUiUtils.hidePermissionMsgView();
        switch (requestCode) {
            case ConstantValue.ACTIVITY_STORE_REQ_PERMISSION_CODE:
                // Each request asks for one permission, so only the first result is checked; an
                // empty result array counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openFileChooseImplyForAndroid();
                } else {
                    Toast.makeText(ProfileActivity.this, "你拒绝了权限申请，无法上传附件!", Toast.LENGTH_SHORT).show();
                }
                break;
            case ConstantValue.ACTIVITY_CAMERA_REQ_PERMISSION_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText(ProfileActivity.this, "您拒绝了权限申请，无法拍照!", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }
    }

    public void openImageChooserActivity() {
        //设置contentView
        View contentView = LayoutInflater.from(this)
                .inflate(R.layout.lay_select_picture_dialog, null);
        // Width -1 is MATCH_PARENT, so the popup spans the screen. The last argument makes it
        // focusable.
        selectPhotoPopupWindow = new PopupWindow(contentView,
                -1, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView btnCamera = contentView.findViewById(R.id.btn_choose_camera);
        TextView btnImage = contentView.findViewById(R.id.btn_choose_photo);
        TextView btnCancel = contentView.findViewById(R.id.btn_cancel);
        btnCamera.setOnClickListener(this);
        btnImage.setOnClickListener(this);
        // A release above pop_layout's top edge, in the area above the buttons, dismisses the
        // popup; every touch on the content view is consumed.
        contentView.setOnTouchListener((v, event) -> {

            int height = contentView.findViewById(R.id.pop_layout).getTop();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < height) {
                    selectPhotoPopupWindow.dismiss();
                }
            }
            return true;
        });
        btnCancel.setOnClickListener(v -> {
            selectPhotoPopupWindow.dismiss();
        });
        //设置SelectPicPopupWindow弹出窗体的动画效果
        selectPhotoPopupWindow.setAnimationStyle(R.style.take_photo_anim);//设置动画
        // Undoes the dimming applied after showing, setting window alpha back to 1 whatever way
        // the popup is closed.
        selectPhotoPopupWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1f;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(lp);
        });

        selectPhotoPopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);  //设置PopupWindow显示位置
        // Dims the activity window to half alpha while the popup sits at the bottom.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    public void onActionUploadViewSuccess(ActionUpload actionUpload) {
        closeLoading();
        // Success requires a non-empty getUrl, but the value stored and shown is getFullurl.
        // Setting the flag keeps this avatar across later gender changes.
        if (actionUpload != null && !TextUtils.isEmpty(actionUpload.getUrl())) {
            avatar = actionUpload.getFullurl();
            uploadImageFlag = FLAG_CUSTOM_UPLOAD;
            LogUtil.log("ProfileActivity.onActionUploadViewSuccess() url = " + avatar);
            ImageLoaderManager.getInstance().displayImageForCircle(iv_avatar, avatar);
        } else {
            ToastUtils.showLongText(getString(R.string.txt_image_upload_failed));
        }
    }

    @Override
    public void onActionUploadViewFailed(String failedMsg) {
        // Shows the server's message if there is one, otherwise the generic upload-failed text.
        closeLoading();
        ToastUtils.showLongText(TextUtils.isEmpty(failedMsg) ? getString(R.string.txt_image_upload_failed) :
                failedMsg);
    }


    /**
     * Shows exactly one panel, sets progress to the step number (1, 2 or 3) and updates the
     * heading. The back button is INVISIBLE on step one, so it keeps its space. Other values
     * change no view but are still stored in currentStep.
     */
    private void showStep(int step) {
        if (step == STEP_ONE) {
            lay_step_one.setVisibility(LinearLayout.VISIBLE);
            lay_step_two.setVisibility(View.GONE);
            lay_step_three.setVisibility(View.GONE);
            lay_back.setVisibility(LinearLayout.INVISIBLE);
            progress_bar.setProgress(1);
            tv_opt_name.setText(getString(R.string.txt_baby_avatar));
            tv_opt_name_desc.setVisibility(View.GONE);
        } else if (step == STEP_TWO) {
            lay_step_one.setVisibility(View.GONE);
            lay_step_two.setVisibility(LinearLayout.VISIBLE);
            lay_step_three.setVisibility(View.GONE);
            lay_back.setVisibility(LinearLayout.VISIBLE);
            progress_bar.setProgress(2);
            tv_opt_name.setText(getString(R.string.txt_baby_dance_age));
            tv_opt_name_desc.setVisibility(View.VISIBLE);
            // Leaving the nickname panel clears its focus and hides the soft keyboard.
            et_nickname.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_nickname.getWindowToken(), 0);
        }  else if (step == STEP_THREE) {
            lay_step_one.setVisibility(View.GONE);
            lay_step_two.setVisibility(View.GONE);
            lay_step_three.setVisibility(LinearLayout.VISIBLE);
            lay_back.setVisibility(LinearLayout.VISIBLE);
            progress_bar.setProgress(3);
            tv_opt_name.setText(getString(R.string.txt_baby_birthday));
            tv_opt_name_desc.setVisibility(View.GONE);
        }
        currentStep = step;
    }

    @Override
    public void onActionSaveStudentSuccess(AppSaveStudent appSaveStudent) {
        closeLoading();
        // The user id is saved only when a response body exists; the flow continues to the next
        // page either way.
        if (appSaveStudent != null) {
            SharedPreferencesUtil.saveIntData(SharedPreferencesUtil.SP_KEY_USER_ID, appSaveStudent.getUser_id());
        }
        switchTaskListPage();
    }

    /**
     * The activity stays on its current panel, so the user can submit again.
     */
    @Override
    public void onActionSaveStudentFailed(String failedMsg) {
        // 保存失败
        ToastUtils.showLongText(TextUtils.isEmpty(failedMsg) ? getString(R.string.txt_save_failed) :
                failedMsg);
        closeLoading();
    }
}
