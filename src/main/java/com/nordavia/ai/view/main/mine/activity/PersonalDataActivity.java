/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender, birthday and dance-age
 * type, plus the bound phone number as text. onCreate wires views and calls loadData, which asks
 * loginModel for the user info; onActionGetUserInfoSuccess fills the views and caches appUserInfo,
 * birthDate and currentDanceAge for the edit dialogs. Each edit opens a bottom PopupWindow that
 * dims the activity window and sends the change through loginModel.saveStudent. A successful save
 * posts a LoginSuccessedEvent, closes the edit popups and reloads the profile. A new avatar goes
 * picker or camera, then onActivityResult, a cache-file copy, aiModel upload, and a save of the
 * returned URL.
 */
package com.nordavia.ai.view.main.mine.activity;

import android.Manifest;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.R;
import com.nordavia.ai.adapter.DanceAgeAdapter;
import com.nordavia.ai.application.MyApplication;
import com.nordavia.ai.lib_base.model.LoginSuccessedEvent;
import com.nordavia.ai.lib_commin_ui.Wheelview.dialog.BirthDayEditPopuWindow;
import com.nordavia.ai.lib_commin_ui.base.BaseTitleActivity;
import com.nordavia.ai.lib_commin_ui.utils.CommonUiUtils;
import com.nordavia.ai.lib_commin_ui.utils.GridSpacingItemDecoration;
import com.nordavia.ai.lib_common_utils.CommonUtils;
import com.nordavia.ai.lib_common_utils.ContextHolder;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_common_utils.LogUtil;
import com.nordavia.ai.lib_common_utils.SDCardUtil;
import com.nordavia.ai.lib_common_utils.StatusBarUtil;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_config.ConstantValue;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_network.bean.ActionUpload;
import com.nordavia.ai.lib_network.bean.AppSaveStudent;
import com.nordavia.ai.lib_network.bean.AppUserInfo;
import com.nordavia.ai.lib_network.interfacee.AiDataContract;
import com.nordavia.ai.lib_network.interfacee.LoginDataContract;
import com.nordavia.ai.lib_network.model.AiModel;
import com.nordavia.ai.lib_network.model.LoginModel;
import com.nordavia.ai.lib_network.utils.DateUtils;
import com.nordavia.ai.model.home.DanceAgeOption;
import com.nordavia.ai.view.main.login.view.ClearableEditText2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PersonalDataActivity extends BaseTitleActivity implements View.OnClickListener, LoginDataContract.ActionSaveStudentView, LoginDataContract.ActionGetUserInfoView, AiDataContract.ActionUploadView {

    /**
     * Root content view; the birthday picker is anchored to it, while the other popups anchor to
     * their own inflated layouts.
     */
    private LinearLayout main_content_layout;
    private LinearLayout lay_avatar;
    private ImageView iv_avatar;
    private TextView tv_nickname;
    private LinearLayout lay_nickname;
    private LinearLayout lay_gender;
    private TextView tv_gender;
    private TextView tv_birthday;
    private LinearLayout lay_select_birthday;
    private LinearLayout lay_select_dance_year;
    private TextView tv_dance_year;
    private TextView tv_bind_phone;
    /**
     * Built with this activity in two of its listener slots, so user-info and save-student results
     * come back through the LoginDataContract callbacks below.
     */
    private LoginModel loginModel;
    /**
     * Used only for the image upload; results arrive in onActionUploadViewSuccess or
     * onActionUploadViewFailed.
     */
    private AiModel aiModel;
    /**
     * Stays null until the first successful user-info load, and is replaced on every reload after
     * a save.
     */
    private AppUserInfo appUserInfo;
    private int uploadImageFlag;
    /**
     * Full URL returned by the last successful upload; it is then sent to saveStudent as the new
     * avatar.
     */
    private String avatar;
    /**
     * Recreated each time the avatar row is tapped, and dismissed first by both of its choice
     * buttons in onClick.
     */
    private PopupWindow selectPhotoPopupWindow;
    /**
     * Request code for the gallery chooser, matched in onActivityResult.
     */
    private static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 200;
    /**
     * Request code for the camera capture, matched in onActivityResult.
     */
    private static final int FILECHOOSER_CAMERA_RESULTCODE_FOR_ANDROID_5 = 300;
    /**
     * Fixed file name under the app's external DCIM directory; openCamera writes to it and
     * onActivityResult reads the same path back, so a new photo replaces the previous one.
     */
    public static final String IMAGE = "camera_photos.jpg";
    private PopupWindow genderEditPopuWindow;
    /**
     * Pending choice in the gender dialog; it is reset from appUserInfo each time the dialog opens
     * and compared with the stored value before saving.
     */
    private int updateGender = SEX_FAMALE;
    private static final int SEX_MALE = 1;
    private static final int SEX_FAMALE = 2;
    private PopupWindow nickNameEditPopuWindow;
    private BirthDayEditPopuWindow birthDayEditPopuWindow;
    /**
     * Parsed from the profile's birth string on each load, then used as the picker's starting date
     * and updated when a date is chosen.
     */
    private Date birthDate;
    /**
     * Static and built when the class loads, so the labels come from the application's strings at
     * that moment; the type ids 1, 2, 3 and 0 are the values saved for the choice.
     */
    private static List<DanceAgeOption> SELECT_DANCE_AGE_OPTIONS = Arrays.asList(
            new DanceAgeOption(MyApplication.getInstance().getString(R.string.txt_dance_age_type_1),1),
            new DanceAgeOption(MyApplication.getInstance().getString(R.string.txt_dance_age_type_2), 2),
            new DanceAgeOption(MyApplication.getInstance().getString(R.string.txt_dance_age_type_3),3),
            new DanceAgeOption(MyApplication.getInstance().getString(R.string.txt_dance_age_type_0), 0)
    );
    /**
     * Type id of the option last tapped in the dance-age grid.
     */
    private int selectDanceAge = 0;
    private PopupWindow selectDanceAgePopupWindow;
    /**
     * Dance-age type id from the last profile load, used to mark the selected grid cell and to
     * skip a save when the choice has not changed.
     */
    private int currentDanceAge = 0;



    /**
     * Launches this screen from any Context with no extras; all data is fetched after creation.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PersonalDataActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: models must exist before loadData issues the request, and views
        // must be bound before listeners are attached or results arrive.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data);
        StatusBarUtil.statusBarLightMode(this);
        initVariables();
        initViews();
        initListeners();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Dismisses any popup still showing so none outlives the activity window it is attached
        // to.
        super.onDestroy();
        // PopupWindow泄露
        if (selectPhotoPopupWindow != null && selectPhotoPopupWindow.isShowing()) {
            selectPhotoPopupWindow.dismiss();
        }
        if (birthDayEditPopuWindow != null && birthDayEditPopuWindow.isShowing()) {
            birthDayEditPopuWindow.dismiss();
        }
        if (nickNameEditPopuWindow != null && nickNameEditPopuWindow.isShowing()) {
            nickNameEditPopuWindow.dismiss();
        }
        if (genderEditPopuWindow != null && genderEditPopuWindow.isShowing()) {
            genderEditPopuWindow.dismiss();
        }
        if (selectDanceAgePopupWindow != null && selectDanceAgePopupWindow.isShowing()) {
            selectDanceAgePopupWindow.dismiss();
        }
    }

    private void initVariables() {
        // The two `this` arguments register the activity for the save-student and get-user-info
        // callbacks; the other slots stay null.
        loginModel = new LoginModel(null, null, null, this, this, null);
        // Only the upload-view slot is filled, so only upload results are delivered here.
        aiModel = new AiModel(null, null, null, this, null, null, null, null, null, null);
    }

    private void initViews() {
        initTitleBar(true, getString(R.string.txt_personal_data));
        main_content_layout = findViewById(R.id.main_content_layout);
        lay_avatar = findViewById(R.id.lay_avatar);
        iv_avatar = findViewById(R.id.iv_avatar);
        tv_nickname = findViewById(R.id.tv_nickname);
        lay_nickname = findViewById(R.id.lay_nickname);
        lay_gender = findViewById(R.id.lay_gender);
        tv_gender = findViewById(R.id.tv_gender);
        tv_birthday = findViewById(R.id.tv_birthday);
        tv_bind_phone = findViewById(R.id.tv_bind_phone);
        lay_select_birthday = findViewById(R.id.lay_select_birthday);
        lay_select_dance_year = findViewById(R.id.lay_select_dance_year);
        tv_dance_year = findViewById(R.id.tv_dance_year);
    }

    private void initListeners() {
        lay_gender.setOnClickListener(this);
        lay_nickname.setOnClickListener(this);
        lay_avatar.setOnClickListener(this);
        lay_select_birthday.setOnClickListener(this);
        lay_select_dance_year.setOnClickListener(this);
    }

    @Override
    protected int getTitleTopMargin() {
        // Pushes the title bar down by 40 dp, converted to pixels for the current screen density.
        return DesityUtil.dip2px(this, 40);
    }

    @Override
    public void onClick(View v) {
        // Handles the row taps set in initListeners and the two buttons in the photo-source popup,
        // which register this same listener.
        switch (v.getId()) {
            case R.id.btn_choose_camera:
                // Closes the source popup before the camera check, so the permission view or the
                // camera is not shown over it.
                selectPhotoPopupWindow.dismiss();
                boolean isSupportCamera = CommonUtils.isCameraCanUse(this);
                if (isSupportCamera) {
                    // With the permission already granted the camera opens now; otherwise it opens
                    // from onRequestPermissionsResult once the grant arrives.
                    if (hasPermission(Manifest.permission.CAMERA)){
                        openCamera();
                    } else {
                        CommonUiUtils.showPermissionMsgView(this, getString(R.string.txt_permission_tips), getString(R.string.txt_request_camera_photo_permission_tips), null);
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},ConstantValue.ACTIVITY_CAMERA_REQ_PERMISSION_CODE);
                    }
                } else {
                    ToastUtils.showLongText(getString(R.string.txt_not_support_camera));
                }
                break;
            case R.id.btn_choose_photo:
                selectPhotoPopupWindow.dismiss();
                // From API 33 on, the storage read permission is not requested and the chooser
                // opens straight away; below that it is needed first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    openFileChooseImplyForAndroid();
                } else {
                    CommonUiUtils.showPermissionMsgView(this, getString(R.string.txt_permission_tips), getString(R.string.txt_request_camera_photo_permission_tips), null);
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},ConstantValue.ACTIVITY_STORE_REQ_PERMISSION_CODE);
                }
                break;
            case R.id.lay_avatar:
                openImageChooserActivity();
                break;
            case R.id.lay_gender:
                openEditGenderDialog();
                break;
            case R.id.lay_nickname:
                openEditNickNameDialog();
                break;
            case R.id.lay_select_birthday:
                showDatePickerDialog();
                break;
            case R.id.lay_select_dance_year:
                showSelectDanceAgePopupWindow();
                break;
        }
    }

    /**
     * Bottom sheet with a text field prefilled with the shown nickname; confirming sends only the
     * nickname to saveStudent and leaves the sheet open until the save succeeds and hideDialog
     * closes it.
     */
    private void openEditNickNameDialog() {

        View nickNameEditLayout = LayoutInflater.from(this).inflate(R.layout.lay_edit_nick_name, null);
        float factor = 0.8f;
        // Fixed at 80 percent of the screen height; for example 2400 px tall gives (int)(2400 *
        // 0.8) = 1920 px.
        int windowHeight = (int) (getResources().getDisplayMetrics().heightPixels * factor);
        nickNameEditPopuWindow = new PopupWindow(nickNameEditLayout, ViewGroup.LayoutParams.MATCH_PARENT, windowHeight, true);

        AppCompatTextView btn_edit = nickNameEditLayout.findViewById(R.id.btn_edit);

        ClearableEditText2 lay_edit_text = nickNameEditLayout.findViewById(R.id.lay_edit_text);

        lay_edit_text.setText(tv_nickname.getText().toString());

        // 点击修改事件
        btn_edit.setOnClickListener(v -> {
            // Blocks an empty nickname with a toast and sends no request.
            if (TextUtils.isEmpty(lay_edit_text.getText())) {
                ToastUtils.showCustomToast(getResources().getString(R.string.txt_input_nick_name));
                return;
            }
            showLoading(getString(R.string.txt_loading));
            // The nickname goes in the fourth argument; the other fields are null or -1 so that
            // only this value is sent.
            loginModel.saveStudent(null, -1, null, lay_edit_text.getText().toString(), -1);
        });

        //关闭提示框
        ImageView img_close = nickNameEditLayout.findViewById(R.id.img_close);
        // The layout covers the whole popup area, so a touch whose y lies above the top of
        // pop_layout is outside the visible panel and closes the sheet; returning true consumes
        // every touch.
        nickNameEditLayout.setOnTouchListener((view,event)->{
            int top = nickNameEditLayout.findViewById(R.id.pop_layout).getTop();
            int y = (int) event.getY();
            if(event.getAction() == MotionEvent.ACTION_UP){
                if(y<top){
                    nickNameEditPopuWindow.dismiss();//点击区域在pop外面  消失
                }
            }
            return true;
        });
        img_close.setOnClickListener(v -> {
            nickNameEditPopuWindow.dismiss();
        });
        nickNameEditPopuWindow.setAnimationStyle(R.style.take_photo_anim);
        //设置弹窗背景透明度
        Window window = getWindow();
        // Restores full opacity and clears the dim flag when the sheet goes away, undoing the
        // dimming applied after showAtLocation.
        nickNameEditPopuWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp1 = window.getAttributes();
            lp1.alpha = 1f;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(lp1);
        });
        nickNameEditPopuWindow.showAtLocation(nickNameEditLayout, Gravity.BOTTOM, 0, 0);
        // Dims the activity window to half opacity while the sheet is up.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.5f;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
    }

    /**
     * This needs appUserInfo, which is only set by onActionGetUserInfoSuccess. Opening the dialog
     * before user info has loaded does nothing.
     */
    private void openEditGenderDialog() {
        if (appUserInfo == null) {
            return;
        }
        // Starts from the saved gender so that confirming without a change sends nothing.
        updateGender = appUserInfo.getGender_id();
        View genderEditLayout = LayoutInflater.from(this).inflate(R.layout.lay_edit_gender, null);
        //获取自身的长宽高
        genderEditLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupHeight = genderEditLayout.getMeasuredHeight();  //获取测量后的高度
        genderEditPopuWindow = new PopupWindow(genderEditLayout, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight, true);

        AppCompatTextView sureBtn = genderEditLayout.findViewById(R.id.btn_sure);

        // 点击确定按钮
        sureBtn.setOnClickListener(v -> {

            // An unchanged choice returns here without a request and leaves the dialog open.
            if (updateGender == appUserInfo.getGender_id()) {
                return;
            }
            showLoading(getString(R.string.txt_loading));
            // Only the gender slot is set; as for the other edits, the dialog closes in hideDialog
            // after a successful save.
            loginModel.saveStudent(null, updateGender, null, null, -1);
        });

        //关闭提示框
        ImageView img_close = genderEditLayout.findViewById(R.id.img_close);
        genderEditLayout.setOnTouchListener((view,event)->{
            int top = genderEditLayout.findViewById(R.id.pop_layout).getTop();
            int y = (int) event.getY();
            if(event.getAction() == MotionEvent.ACTION_UP){
                if(y<top){
                    genderEditPopuWindow.dismiss();//点击区域在pop外面  消失
                }
            }
            return true;
        });
        img_close.setOnClickListener(v -> {
            genderEditPopuWindow.dismiss();
        });

        ImageView iv_female_checkmark = genderEditLayout.findViewById(R.id.iv_female_checkmark);
        ImageView iv_male_checkmark = genderEditLayout.findViewById(R.id.iv_male_checkmark);
        FrameLayout lay_female = genderEditLayout.findViewById(R.id.lay_female);
        View view_women_check = genderEditLayout.findViewById(R.id.view_women_check);
        View view_man_check = genderEditLayout.findViewById(R.id.view_man_check);
        // Each option tile writes its constant into updateGender and flips both checkmarks and
        // both check views, so exactly one option appears selected.
        lay_female.setOnClickListener(v -> {
            updateGender = SEX_MALE;
            iv_female_checkmark.setVisibility(View.VISIBLE);
            iv_male_checkmark.setVisibility(View.GONE);
            view_women_check.setVisibility(View.INVISIBLE);
            view_man_check.setVisibility(View.VISIBLE);
        });
        FrameLayout man_male = genderEditLayout.findViewById(R.id.lay_male);
        man_male.setOnClickListener(v -> {
            updateGender = SEX_FAMALE;
            iv_female_checkmark.setVisibility(View.GONE);
            iv_male_checkmark.setVisibility(View.VISIBLE);
            view_women_check.setVisibility(View.VISIBLE);
            view_man_check.setVisibility(View.INVISIBLE);
        });

        // Sets the starting selection from the stored gender id; any value other than SEX_FAMALE
        // shows the other option as selected.
        boolean isFemale = appUserInfo.getGender_id() == SEX_FAMALE;
        view_women_check.setVisibility(isFemale ? View.VISIBLE : View.INVISIBLE);
        view_man_check.setVisibility(isFemale ? View.INVISIBLE : View.VISIBLE);
        iv_female_checkmark.setVisibility(isFemale ? View.GONE : View.VISIBLE);
        iv_male_checkmark.setVisibility(isFemale ? View.VISIBLE : View.GONE);

        genderEditPopuWindow.setAnimationStyle(R.style.take_photo_anim);
        //设置弹窗背景透明度
        Window window = getWindow();
        genderEditPopuWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp1 = window.getAttributes();
            lp1.alpha = 1f;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(lp1);
        });
        genderEditPopuWindow.showAtLocation(genderEditLayout, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.5f;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
    }

    /**
     * Bottom sheet offering camera, gallery or cancel; the camera and gallery buttons go back
     * through onClick, which dismisses this sheet and handles permissions.
     */
    public void openImageChooserActivity() {
        //加载布局文件  获取view视图
        View takePhotoLayout = LayoutInflater.from(this).inflate(R.layout.lay_select_picture_dialog, null);
        // 设置弹窗宽高/setContentView 设置高度不明确就不行; 相当于把view添加到popupWinodw的content上
        selectPhotoPopupWindow = new PopupWindow(takePhotoLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //popupWindow内的点击事件
        TextView btn_choose_camera = takePhotoLayout.findViewById(R.id.btn_choose_camera);
        TextView btn_choose_photo = takePhotoLayout.findViewById(R.id.btn_choose_photo);
        TextView btn_cancel = takePhotoLayout.findViewById(R.id.btn_cancel);

        btn_choose_camera.setOnClickListener(this);
        btn_choose_photo.setOnClickListener(this);
        // Same outside-tap rule as the other sheets: an ACTION_UP above pop_layout's top
        // dismisses.
        takePhotoLayout.setOnTouchListener((view, event) -> {
            int top = takePhotoLayout.findViewById(R.id.pop_layout).getTop();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < top) {
                    selectPhotoPopupWindow.dismiss();//点击区域在pop外面  消失
                }
            }
            return true;
        });
        btn_cancel.setOnClickListener(v -> selectPhotoPopupWindow.dismiss());

        selectPhotoPopupWindow.setAnimationStyle(R.style.take_photo_anim);
        //设置弹窗背景透明度
        selectPhotoPopupWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp1 = getWindow().getAttributes();
            lp1.alpha = 1f;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(lp1);
        });
        selectPhotoPopupWindow.showAtLocation(takePhotoLayout, Gravity.BOTTOM, 0, 0);
        // Dimming must be undone by the dismiss listener set above, which every close path
        // triggers.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * The loading view stays up until one of the get-user-info callbacks closes it; this also runs
     * after each successful save to refresh the shown values.
     */
    private void loadData() {
        showLoading(getString(R.string.txt_loading));
        loginModel.getUserInfo();
    }

    @Override
    public void onActionSaveStudentSuccess(AppSaveStudent result) {
        closeLoading();
        ToastUtils.showLongText(getString(R.string.txt_update_success));
        // Lets other screens holding user data know the profile changed, through the same event
        // used after login.
        EventBus.getDefault().post(new LoginSuccessedEvent());
        // Closes the nickname, gender and dance-age sheets; it runs only on success, so a failed
        // save leaves the dialog open for another try.
        hideDialog();
        loadData();
    }

    private void hideDialog() {
        if (genderEditPopuWindow != null && genderEditPopuWindow.isShowing()) {
            genderEditPopuWindow.dismiss();
        }
        if (nickNameEditPopuWindow != null && nickNameEditPopuWindow.isShowing()) {
            nickNameEditPopuWindow.dismiss();
        }
        if(selectDanceAgePopupWindow!=null && selectDanceAgePopupWindow.isShowing()){
            selectDanceAgePopupWindow.dismiss();
        }
    }

    @Override
    public void onActionSaveStudentFailed(String msg) {
        // Falls back to a generic save-failed text when the server message is empty.
        ToastUtils.showLongText(TextUtils.isEmpty(msg) ? getString(R.string.txt_save_failed) : msg);
        closeLoading();
    }

    @Override
    public void onActionGetUserInfoSuccess(AppUserInfo appUserInfo) {
        closeLoading();
        // A null result counts as a failure: the toast is shown and the previously shown values
        // and cached appUserInfo are kept.
        if (appUserInfo == null) {
            ToastUtils.showLongText(getString(R.string.txt_get_user_info_failed));
            return;
        }
        this.appUserInfo = appUserInfo;
        // Kept as a Date so the birthday picker can open on the stored day.
        birthDate = DateUtils.getDate(appUserInfo.getBirth());
        //设置头像
        ImageLoaderManager.getInstance().displayImageForCircle(iv_avatar, appUserInfo.getAvatar());
        tv_nickname.setText(appUserInfo.getNickname());
        tv_gender.setText(appUserInfo.getGender_text());
        tv_birthday.setText(appUserInfo.getBirth());
        tv_bind_phone.setText(appUserInfo.getMobile());
        // The label text is shown, while the numeric type id is kept separately for comparing and
        // marking choices.
        tv_dance_year.setText(appUserInfo.getDance_age_type());
        currentDanceAge = appUserInfo.getDance_age_type2();
    }

    @Override
    public void onActionGetUserInfoFailed(String msg) {
        ToastUtils.showLongText(msg);
        closeLoading();
    }

    @Override
    public void onActionUploadViewSuccess(ActionUpload upload) {
        // Only getUrl is checked for emptiness, but the full URL from getFullurl is what is shown
        // and saved.
        if (upload == null || TextUtils.isEmpty(upload.getUrl())) {
            ToastUtils.showLongText(getString(R.string.txt_image_upload_failed));
            closeLoading();
            return;
        }
        avatar = upload.getFullurl();
        LogUtil.log("ProfileActivity.onActionUploadViewSuccess() url = " + avatar);
        ImageLoaderManager.getInstance().displayImageForCircle(
                iv_avatar,
                avatar);
        // The loading view shown by uploadImageToServer stays up through this save and is closed
        // by the save callbacks; the avatar is passed in the third argument with 1 in the fifth.
        loginModel.saveStudent(null, -1, avatar, null, 1);
    }

    @Override
    public void onActionUploadViewFailed(String msg) {
        // Closes the loading view opened by uploadImageToServer and shows the server message or a
        // default text.
        closeLoading();
        ToastUtils.showLongText(TextUtils.isEmpty(msg) ? getString(R.string.txt_image_upload_failed) : msg);
    }

    private void openFileChooseImplyForAndroid() {
        // Accepts any openable image content, shown through a system chooser. The result
        // comes back under code 200.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    /**
     * Captures a full-size photo into a fixed app file by handing the camera a FileProvider URI
     * through EXTRA_OUTPUT.
     */
    public void openCamera() {

        // 检测sd卡是否可用
        if (!SDCardUtil.isSDCardEnableByEnvironment()) {
            Toast.makeText(this, "请检查您的SD卡!", Toast.LENGTH_SHORT).show();
            return;
        }
        // 创建File对象，用于存储拍照后的图片
        File outPutImage = new File(this.getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsoluteFile() + File.separator + IMAGE);
        // Removes an earlier capture so the camera writes into a fresh, empty file at the same
        // path.
        if (outPutImage.exists()) {
            outPutImage.delete();
        }

        // A failure here is only logged; the capture intent is still sent.
        try {
            outPutImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }


        Uri imageUri_webView;
        try {
            // 物理路径转URI
            imageUri_webView = FileProvider.getUriForFile(this, ContextHolder.FILE_PROVIDER, outPutImage);
            Intent intent = new Intent();
            // 授予文件访问权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定拍照后图片的输出URI
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri_webView);

            startActivityForResult(intent, FILECHOOSER_CAMERA_RESULTCODE_FOR_ANDROID_5);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.txt_not_support_camera), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for both request codes, so nothing is uploaded.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {

            if (resultCode == RESULT_OK) {
                Uri result = null;
                if (data != null && resultCode == RESULT_OK) {
                    // The gallery returns the picked item's content URI in the result intent's
                    // data.
                    result = data.getData();
                }
                LogUtil.log("ProfileActivity.onActivityResult() result = " + result);
                if (result != null) {
                    uploadImageToServer(result);
                }
            }

        } else if (requestCode == FILECHOOSER_CAMERA_RESULTCODE_FOR_ANDROID_5) {

            if (resultCode == RESULT_OK) {
                // The camera result intent is not read; the photo is taken from the fixed file
                // that openCamera passed as the output.
                File file = new File(this.getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + IMAGE);
                Uri result = FileProvider.getUriForFile(this, ContextHolder.FILE_PROVIDER, file);
                LogUtil.log("ProfileActivity.onActivityResult() result 2 = " + result);
                if (result != null) {
                    uploadImageToServer(result);
                }
            }
        }
    }

    /**
     * Resolves the URI to a local file path, shows the uploading view and starts the upload; the
     * result arrives in the upload callbacks.
     */
    private void uploadImageToServer(Uri result) {
        try {
            // getRealPathFromUri returns null on failure, so new File(null) throws a
            // NullPointerException that is caught below and shown as an upload failure.
            File file = new File(getRealPathFromUri(result));
            showLoading(getString(R.string.txt_image_uploading));
            aiModel.actionUpload(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("ProfileActivity.uploadImageToServer() error:" + e.getMessage());
            ToastUtils.showLongText(getString(R.string.txt_image_upload_failed));
        }

    }

    // 将内容URI复制为缓存目录中的临时文件，返回其路径
    private String getRealPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() != null && uri.getScheme().equals("file")) {
            return uri.getPath();
        }
        // try-with-resources closes both streams even when the copy throws; openInputStream can
        // also return null, which makes read throw and lands in the catch.
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            File tempFile = File.createTempFile("temp_img", ".jpg", getCacheDir());
            try (java.io.FileOutputStream outputStream = new java.io.FileOutputStream(tempFile)) {
                byte[] buffer = new byte[4096];
                int bytesRead;
                // Copies in 4 KB chunks until read returns -1 at end of stream; only the bytes
                // read in each pass are written.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                outputStream.flush();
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
        // The explanation view shown before the request is hidden whatever the outcome.
        CommonUiUtils.hidePermissionMsgView();
        switch (requestCode) {
            case ConstantValue.ACTIVITY_CAMERA_REQ_PERMISSION_CODE: {
                // An empty grantResults array, which can happen when the request is interrupted,
                // is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText(this, "您拒绝了权限申请，无法拍照!", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case ConstantValue.ACTIVITY_STORE_REQ_PERMISSION_CODE: {
                // On a grant the chooser opens right away, so the user does not need to tap the
                // gallery button again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openFileChooseImplyForAndroid();
                } else {
                    Toast.makeText(this, "你拒绝了权限申请，无法上传附件!", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }


    /**
     * 显示日期选择器
     */
    private void showDatePickerDialog() {
        // The picker opens on the last loaded birthDate, and its callback stores the chosen date
        // and sends only the birthday string to saveStudent.
        birthDayEditPopuWindow = new BirthDayEditPopuWindow(birthDate,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                this,
                (date) -> {
                    birthDate = date;
                    // Formatted by DateUtils before sending; the field shows the server's stored
                    // string after the reload that follows a successful save.
                    String birthDay = DateUtils.formatDate2(date);
                    //上传生日到服务器
                    showLoading(getString(R.string.txt_loading));
                    loginModel.saveStudent(birthDay, -1, null, null, -1);
                });

        birthDayEditPopuWindow.setOnDismissListener(() -> {

            WindowManager.LayoutParams attribute = getWindow().getAttributes();
            attribute.alpha = 1f;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(attribute);
        });

        //基于main_content_layout 在底部居中展示弹窗
        birthDayEditPopuWindow.showAtLocation(main_content_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        //设置半透明背景
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.alpha = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * Grid sheet of the four dance-age options; a tap sends the new type id only when it differs
     * from currentDanceAge, and the sheet closes on every tap.
     */
    private void showSelectDanceAgePopupWindow() {
        View selectDanceAgeLayout = LayoutInflater.from(this).inflate(R.layout.lay_select_dance_age, null);
        //获取自身的长宽高
        selectDanceAgeLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupHeight = selectDanceAgeLayout.getMeasuredHeight();  //获取测量后的高度
        // 设置弹窗宽高/setContentView 设置高度不明确就不行; 相当于把view添加到popupWinodw的content上
        selectDanceAgePopupWindow = new PopupWindow(selectDanceAgeLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                popupHeight, true);

        RecyclerView rv_options = selectDanceAgeLayout.findViewById(R.id.rv_options);
        // Three columns, so the four options lay out as one full row of three and a second row of
        // one.
        rv_options.setLayoutManager(new GridLayoutManager(this,3));
        // A 9 dp gap converted to pixels and applied between the grid cells.
        int gridItemInterval = DesityUtil.dip2px(this, 9);
        rv_options.addItemDecoration(new GridSpacingItemDecoration(3,gridItemInterval));
        // The adapter gets the current type id so the stored choice starts out marked.
        DanceAgeAdapter danceAgeAdapter = new DanceAgeAdapter(SELECT_DANCE_AGE_OPTIONS,currentDanceAge);
        danceAgeAdapter.setOnItemClickListener((position,typeId)->{
            selectDanceAge = typeId;
            danceAgeAdapter.setSelectedPosition(position);
            if(selectDanceAge!=currentDanceAge){
                // 上传数据到服务器
                showLoading(getString(R.string.txt_loading));
                // Uses the six-argument saveStudent form, with the new type id in the last
                // position.
                loginModel.saveStudent(null, 0, null, null, -1,selectDanceAge);
            }
            // Dismisses right after a tap even when a request was sent, so hideDialog finds it
            // already closed.
            selectDanceAgePopupWindow.dismiss();
        });
        rv_options.setAdapter(danceAgeAdapter);

        //关闭提示框
        ImageView img_close = selectDanceAgeLayout.findViewById(R.id.img_close);
        // Same outside-tap rule as the other sheets: an ACTION_UP above pop_layout's top closes
        // it.
        selectDanceAgeLayout.setOnTouchListener((view, event) -> {
            int top = selectDanceAgeLayout.findViewById(R.id.pop_layout).getTop();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < top) {
                    selectDanceAgePopupWindow.dismiss();//点击区域在pop外面  消失
                }
            }
            return true;
        });
        img_close.setOnClickListener(v -> {
            selectDanceAgePopupWindow.dismiss();
        });
        selectDanceAgePopupWindow.setAnimationStyle(R.style.take_photo_anim);
        //设置弹窗背景透明度
        Window window = getWindow();
        selectDanceAgePopupWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp1 = window.getAttributes();
            lp1.alpha = 1f;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(lp1);
        });
        selectDanceAgePopupWindow.showAtLocation(selectDanceAgeLayout, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.5f;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
    }
}
