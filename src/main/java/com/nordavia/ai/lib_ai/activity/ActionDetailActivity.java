/*
 * Shows the detail page for one practice action and is the gate for starting practice on it.
 * Launch extras name the action, an optional homework task and flags; the server detail drives the
 * video preview, duration labels, VIP panel, favourite state and the description, precautions and
 * related-action lists. Tapping start runs a chain of camera, microphone and storage permission
 * requests. A warning dialog may come next, and then a landscape or portrait practice screen opens
 * with the detail and task data. A bottom popup pages through the practice history, and EventBus
 * events can reload the page, close it or switch it to another action.
 */
package com.nordavia.ai.lib_ai.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.billy.cc.core.component.CC;
import com.nordavia.ai.lib_ai.R;
import com.nordavia.ai.lib_ai.adapter.FreePracticeListAdapter;
import com.nordavia.ai.lib_ai.adapter.PracticeDetailAssociatedActionsAdapter;
import com.nordavia.ai.lib_ai.adapter.PracticeDetailAttentionAdapter;
import com.nordavia.ai.lib_ai.adapter.PracticeDetailDescAdapter;
import com.nordavia.ai.lib_ai.view.ClassSureDialog;
import com.nordavia.ai.lib_ai.view.EmptyStateLayout;
import com.nordavia.ai.lib_ai.view.PracticeLevelTextView;
import com.nordavia.ai.lib_ai.view.PracticeWarnDialog;
import com.nordavia.ai.lib_base.model.PaySuccessedEvent;
import com.nordavia.ai.lib_base.model.PractiseCollectEvent;
import com.nordavia.ai.lib_base.model.PractiseFinishedEvent;
import com.nordavia.ai.lib_base.model.ReturnToHomeworkEvent;
import com.nordavia.ai.lib_base.model.SwitchActionDetailEvent;
import com.nordavia.ai.lib_base.model.SwitchToAiGameTabEvent;
import com.nordavia.ai.lib_commin_ui.PromptDialogFragment;
import com.nordavia.ai.lib_commin_ui.base.BaseTitleActivity;
import com.nordavia.ai.lib_commin_ui.utils.NoDoubleClickListener;
import com.nordavia.ai.lib_common_utils.ContextHolder;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_common_utils.LogUtil;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_common_utils.StatusBarUtil;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_network.bean.ActionDetailInfo;
import com.nordavia.ai.lib_network.bean.AppGetPracticeList;
import com.nordavia.ai.lib_network.interfacee.AiDataContract;
import com.nordavia.ai.lib_network.model.AiModel;
import com.nordavia.ai.lib_network.utils.DateUtils;
import com.nordavia.ai.lib_video.gsyvideoplayer.SmallVideoView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 跟练详情
 * {@link AiDataContract.ActionDetailInfoView}
 * {@link AiDataContract.ActionToggleFavouriteView}
 */
public class ActionDetailActivity extends BaseTitleActivity implements AiDataContract.ActionDetailInfoView, AiDataContract.ActionGetPracticeListView, View.OnClickListener, AiDataContract.ActionToggleFavouriteView, AiDataContract.ActionToggleWarnView {

    // 从快速跟练界面跳入动作详情
    public static final String EXTRA_QUICK_START = "extra_quick_start";
    // 快速跟练自定义的动作时长
    public static final String EXTRA_CUSTOM_ACTION_DURATION = "extra_custom_action_duration";

    private SmallVideoView videoView;
    /**
     * 是否处于播放状态
     */
    private boolean isPlay;
    /**
     * Created in initViews with auto-rotation turned off. It is only used to force landscape when
     * fullscreen is requested and to go back to portrait when fullscreen ends, so the null checks
     * elsewhere only matter before initViews runs.
     */
    protected OrientationUtils orientationUtils;

    private ActionDetailInfo actionDetailInfo;
    /**
     * The action shown on the page. It is 0 when the launch intent omits it, and a switch event
     * replaces it only with a positive id.
     */
    private int actionId;
    /**
     * A non-zero value marks a homework launch. It shows the remaining-attempts counter, lets
     * ReturnToHomeworkEvent close the page, and is copied into the detail as task_id. It also
     * decides whether practice counts as homework or as free practice.
     */
    private int taskId;
    /**
     * Never null after initVariables, because a missing extra becomes an empty string. An empty
     * value together with taskId 0 means this is not a homework launch.
     */
    private String apixTaskId = "";
    private String previousScores = "";
    /**
     * Duration text supplied by the quick-start screen. It replaces the server duration only when
     * isFromQuickStart is true.
     */
    private String customActionDuration;
    /**
     * A one-shot request to open practice as soon as the detail loads. It is cleared on first use
     * so that later reloads do not start practice again.
     */
    private boolean autoStartPractice;

    /**
     * Handed to the practice screen and cleared after each launch, so any value is sent at most
     * once.
     */
    private Intent screenCaptureData;
    private AiModel aiModel;
    /**
     * Backing list for the practice-history adapter, which receives this same list instance. Page
     * 1 loads clear it.
     */
    private List<AppGetPracticeList.ListBean> practiceRecordListItems = new ArrayList<>();
    private RelativeLayout lay_back;
    private RelativeLayout lay_title_container;
    private LinearLayout lay_start_panel;
    private ImageView img_start;
    private TextView tv_title;
    private TextView tv_action_duration;
    private TextView tv_count;
    private TextView tv_practise_duration_minutes;
    private TextView tv_practise_duration_minutes_unit;
    private TextView tv_practise_duration_second;
    private View tv_practise_duration_second_unit;
    private PracticeLevelTextView tv_level;
    private ImageView iv_play;
    private LinearLayout lay_collect;
    private LinearLayout lay_screen_share;
    private TextView tv_collect;
    private LinearLayout lay_desc_title;
    private LinearLayout lay_precautions_title;
    private TextView tv_associated_actions_title;
    private FrameLayout ll_vip_open;
    private TextView tv_beat_action;
    private LinearLayout lay_vip_price;
    private TextView tv_vip_name;
    private TextView tv_pay_price;
    private TextView tv_vip_year;
    private TextView tv_average_daily_price;
    private TextView tv_vip_original_price;
    private ImageView image_thumb_image;
    private LinearLayout lay_exercise_tags;
    private TextView tv_title_middle_name;
    private NestedScrollView lay_scroll_view;
    private LinearLayout lay_content_panel;
    private LinearLayout ll_count_view;
    private PromptDialogFragment permissionTipsDialogFragment;
    /**
     * True when the action cannot be practised and the app-store-checking preference is off. It
     * swaps the start panel for the VIP purchase panel.
     */
    private boolean isNeedSubscribeVip = false;
    private PracticeWarnDialog practiceWarnDialog;
    /**
     * Lets onStart skip reloading on the very first start, because onCreate has already requested
     * the detail.
     */
    private boolean isFirstResume = true;
    /**
     * When true, each favourite toggle also posts a PractiseCollectEvent, so a collection list
     * elsewhere can react.
     */
    private boolean fromCollection = false;

    // 从哪里来
    private int topicId;
    private String eventId;
    private String clockInTime;
    /**
     * Launch flag asking for the practice-history popup to open on its own. isFirst limits this to
     * the first refreshUI, so reloads do not reopen it.
     */
    private boolean isOpen = false;
    private boolean isFirst = true;
    /**
     * Read from the launch intent by loadIntent and passed through unchanged to the practice
     * screen.
     */
    private boolean openRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subscribes first so that events arriving during setup are handled. initVariables must
        // run before loadData because it reads actionId and taskId and creates aiModel. initViews
        // and initListeners must run before the detail response arrives, since refreshUI writes to
        // those views.
        super.onCreate(savedInstanceState);
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_action_detail);
        StatusBarUtil.statusBarLightMode(this);
        initVariables();
        initViews();
        initListeners();
        loadData(true);
        // 加载这个页面的参数数据
        loadIntent();
    }

    /**
     * After a purchase the detail is requested again without a loading dialog. The new response
     * refreshes canPractice, so refreshUI can hide the VIP panel and show the start button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(PaySuccessedEvent event) {
        //判断动作有没有购买，根据情况，解析数据
        aiModel.basicMoveDetail(actionId, taskId);
    }

    /**
     * Only pages opened for a homework task close when the user returns to homework; free-practice
     * pages stay open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(ReturnToHomeworkEvent event) {
        if (taskId == 0 && TextUtils.isEmpty(apixTaskId)) {
            return;
        }
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(PractiseFinishedEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(SwitchActionDetailEvent event) {
        // The switch is stored first. If the page is not between onStart and onStop, onStart
        // applies it later, so a reload is never started while the page is in the background.
        this.pendingSwitch = event;
        if (pageStarted) {
            applyPendingSwitch();
        }
    }

    /**
     * Leaving for the game tab closes this page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(SwitchToAiGameTabEvent event) {
        finish();
    }

    /**
     * Reads every launch extra into fields once. Missing ints become 0 and missing booleans become
     * false. The two strings used for task identity and scores are normalised to empty strings so
     * later checks and intents never see null.
     */
    private void initVariables() {
        customActionDuration = getIntent().getStringExtra(EXTRA_CUSTOM_ACTION_DURATION);
        actionId = getIntent().getIntExtra("actionId", 0);
        taskId = getIntent().getIntExtra("taskId", 0);
        apixTaskId = getIntent().getStringExtra("apixTaskId");
        if (apixTaskId == null) apixTaskId = "";
        previousScores = getIntent().getStringExtra("previousScores");
        if (previousScores == null) previousScores = "";
        autoStartPractice = getIntent().getBooleanExtra("autoStartPractice", false);
        isFromQuickStart = getIntent().getBooleanExtra(EXTRA_QUICK_START, false);
        fromCollection = getIntent().getBooleanExtra("fromCollection", false);

        topicId = getIntent().getIntExtra("topic_id", 0);
        eventId = getIntent().getStringExtra("event_id");
        clockInTime = getIntent().getStringExtra("clock_in_time");

        aiModel = new AiModel(this, null,
                null, null, null, this, null,
                null, this, this);

        isOpen = getIntent().getBooleanExtra("isOpenHistory", false);
    }

    /**
     * 权限状态：获取
     */
    private static final int PERMISSION_STATUS_GRANTED = 0;

    /**
     * 权限状态：拒绝但没有选择禁止再次提示
     */
    private static final int PERMISSION_STATUS_DENIED = 1;

    /**
     * 权限状态：拒绝并选择禁止再次提示
     */
    private static final int PERMISSION_STATUS_PERMANENTLY_DENIED = 2;

    /**
     * Each request asks for a single permission, and the request code tells
     * onRequestPermissionsResult which step of the chain is answering.
     */
    private static final int REQUEST_CODE_CAMERA = 100;
    private static final int REQUEST_CODE_AUDIO = 101;
    private static final int REQUEST_CODE_PIC = 102;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which happens when a request is interrupted, stops the chain and
        // practice does not start. Only the first result is read, since each request carries one
        // permission.
        if (grantResults.length == 0) return;
        boolean isGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                handleCameraPermissionResult(isGranted);
                break;
            case REQUEST_CODE_AUDIO:
                handleAudioPermissionResult(isGranted);
                break;
            case REQUEST_CODE_PIC:
                handlePicPermissionResult(isGranted);
                break;
        }
    }

    /**
     * The last step of the chain: whatever the storage answer is, practice is attempted next.
     */
    private void handlePicPermissionResult(boolean isGranted) {
        // 图片权限被拒绝也继续跟练
        goAiPractiseActivity();
    }

    /**
     * The second step of the chain. Granting the camera moves on to the microphone request, while
     * denial shows the camera explanation dialog (type 1) and stops the chain.
     */
    private void handleCameraPermissionResult(boolean isGranted) {
        if (isGranted) {
            // 摄像头权限获取成功-----获取麦克风权限
            requestAudioPermission();
            Log.e("zzlTag", "2222");
        } else {
            // 摄像头权限被拒绝跟练时摄像头不能开启 弹窗提示
            Log.e("zzlTag", "3333");
            showPermissionSettingsDialog(1);
        }

    }

    /**
     * The third step. Granting the microphone moves on to storage, while denial shows the
     * microphone explanation dialog (type 2) and stops the chain.
     */
    private void handleAudioPermissionResult(boolean isGranted) {
        if (isGranted) {
            requestPicPermission();
        } else {
            checkPermissionStatus(Manifest.permission.RECORD_AUDIO);
            // 麦克风权限被拒绝
            showPermissionSettingsDialog(2);
        }
    }

    /**
     * 图片权限获取
     */
    private void requestPicPermission() {
        // If storage is already held, practice opens directly without a REQUEST_CODE_PIC round
        // trip.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            goAiPractiseActivity();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PIC);
        }
    }

    /**
     * showLoading is true only for the first load and for action switches. The loading dialog is
     * closed in both onActionDetailInfoSuccess and onActionDetailInfoFailed.
     */
    private void loadData(boolean showLoading) {
        if (showLoading) {
            showLoading(getString(R.string.txt_loading));
        }
        aiModel.basicMoveDetail(actionId, taskId);
    }

    // 检查权限状态
    private int checkPermissionStatus(String permission) {
        // Returns one of the three PERMISSION_STATUS constants. Android reports no rationale both
        // when a permission was denied with "don't ask again" and when it was never requested, so
        // both of those cases return PERMISSION_STATUS_PERMANENTLY_DENIED.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return PERMISSION_STATUS_GRANTED;
        } else if (shouldShowRequestPermissionRationale(permission)) {
            return PERMISSION_STATUS_DENIED;
        } else {
            return PERMISSION_STATUS_PERMANENTLY_DENIED;
        }
    }

    /**
     * Binds every view once and hides the base title bar, since this layout draws its own title
     * container. The three section lists are created with empty adapters that refreshUI fills
     * later.
     */
    private void initViews() {
        showTitleBar(false);
        lay_back = findViewById(R.id.lay_back);
        lay_title_container = findViewById(R.id.lay_title_container);
        lay_start_panel = findViewById(R.id.lay_start_panel);
        img_start = findViewById(R.id.img_start);
        tv_title = findViewById(R.id.tv_title);
        tv_action_duration = findViewById(R.id.tv_action_time);
        tv_count = findViewById(R.id.tv_count);
        tv_practise_duration_minutes = findViewById(R.id.tv_practise_duration_minutes);
        tv_practise_duration_minutes_unit = findViewById(R.id.tv_practise_duration_minutes_unit);
        tv_practise_duration_second = findViewById(R.id.tv_practise_duration_second);
        tv_level = findViewById(R.id.tv_level);
        videoView = findViewById(R.id.videoView);
        // The fullscreen button stays hidden until playback is started from iv_play.
        videoView.getFullscreenButton().setVisibility(View.GONE);
        iv_play = findViewById(R.id.iv_play);
        lay_collect = findViewById(R.id.lay_collect);
        tv_collect = findViewById(R.id.tv_collect);
        lay_screen_share = findViewById(R.id.lay_screen_share);
        tv_beat_action = findViewById(R.id.tv_beat_action);
        lay_desc_title = findViewById(R.id.lay_desc_title);
        lay_precautions_title = findViewById(R.id.lay_precautions_title);
        tv_associated_actions_title = findViewById(R.id.tv_associated_actions_title);
        ll_vip_open = findViewById(R.id.ll_vip_open);
        lay_vip_price = findViewById(R.id.lay_vip_price);
        tv_vip_name = findViewById(R.id.tv_vip_name);
        tv_pay_price = findViewById(R.id.tv_pay_price);
        tv_vip_year = findViewById(R.id.tv_vip_year);
        tv_average_daily_price = findViewById(R.id.tv_average_daily_price);
        image_thumb_image = findViewById(R.id.image_thumb_image);
        lay_practise_record = findViewById(R.id.lay_practise_record);
        lay_exercise_tags = findViewById(R.id.lay_exercise_tags);
        tv_title_middle_name = findViewById(R.id.tv_title_middle_name);
        lay_scroll_view = findViewById(R.id.lay_scroll_view);
        lay_content_panel = findViewById(R.id.lay_content_panel);
        tv_vip_original_price = findViewById(R.id.tv_vip_original_price);
        ll_count_view = findViewById(R.id.ll_count_view);
        tv_count_play = findViewById(R.id.tv_count_play);
        tv_practise_duration_second_unit = findViewById(R.id.tv_practise_duration_second_unit);

        com.nordavia.ai.lib_common_utils.TextUtils.setDeletionPrice(tv_vip_original_price);

        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(this, videoView, null);
        //初始化不打开外部的旋转
        orientationUtils.setEnable(false);

        rv_description = findViewById(R.id.rv_description);
        rv_description.setLayoutManager(new LinearLayoutManager(this));
        descriptionAdapter = new PracticeDetailDescAdapter();
        rv_description.setAdapter(descriptionAdapter);


        rv_precautions = findViewById(R.id.rv_precautions);
        rv_precautions.setLayoutManager(new LinearLayoutManager(this));
        precautionsAdapter = new PracticeDetailAttentionAdapter();
        rv_precautions.setAdapter(precautionsAdapter);


        rv_associated_actions = findViewById(R.id.rv_associated_actions);
        rv_associated_actions.setLayoutManager(new LinearLayoutManager(this));
        // Tapping a related action opens a new instance of this page for that action as free
        // practice, with taskId 0 and not from collection. The current page stays on the back
        // stack.
        associatedActionsAdapter = new PracticeDetailAssociatedActionsAdapter(this, bean -> {
            //关联动作点击
            Intent intent = new Intent(ActionDetailActivity.this, ActionDetailActivity.class);
            intent.putExtra("taskId", 0);
            intent.putExtra("actionId", bean.getMove_id());
            intent.putExtra("fromCollection", false);
            startActivity(intent);
        });
        rv_associated_actions.setAdapter(associatedActionsAdapter);
    }

    /**
     * Every clickable view goes through onClick. Scrolling drives the title fade, and when
     * playback finishes the play button is shown again.
     */
    private void initListeners() {
        lay_practise_record.setOnClickListener(this);
        lay_back.setOnClickListener(this);
        img_start.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        ll_vip_open.setOnClickListener(this);
        lay_collect.setOnClickListener(this);
        lay_screen_share.setOnClickListener(this);

        lay_scroll_view.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                handleScrollEffect(scrollY);
            }
        });
        videoView.setOnAutoCompletionListener(() -> {
            iv_play.setVisibility(View.VISIBLE);
        });

    }

    /**
     * Scroll distance in pixels over which the title goes from transparent to fully opaque.
     */
    private int scrollThreshold = 50; // 根据实际需求设置

    /**
     * 判断滑动的距离，按比例改变标题颜色
     */
    private void handleScrollEffect(int scrollY) {
        // 计算渐变比例（限制在0-1之间）
        float alpha = Math.min(1f, (float) scrollY / scrollThreshold);
        Log.e("kdkdkdk", "handleScrollEffect: " + alpha);
        // 标题文字渐显
        tv_title_middle_name.setAlpha(alpha);

        // 标题栏背景渐变
        int color = (int) (alpha * 255);  // 透明度范围0-255
        // For example, scrollY 25 gives alpha 0.5 and channel value 127, so the background is
        // white at about half opacity. Any scrollY of 50 or more caps at 255, which is solid
        // white.
        int bgColor = Color.argb(
                color,   // Alpha通道
                255,    // R (红色)
                255,    // G (绿色)
                255     // B (蓝色)
        );
        lay_title_container.setBackgroundColor(bgColor);
    }

    /**
     * Builds its texts from i: 1 gives the camera texts and any other value gives the microphone
     * texts. One dialog fragment is reused across calls, and its listeners are replaced each time.
     */
    private void showPermissionSettingsDialog(int i) {
        int permanentlyDeniedTitleRes;
        int permanentlyDeniedContentRes;

        if (i == 1) {
            permanentlyDeniedTitleRes = R.string.txt_deny_permission_camera_tips;
            permanentlyDeniedContentRes = R.string.txt_deny_permission_camera_tips1;
        } else {
            permanentlyDeniedTitleRes = R.string.txt_deny_permission_camera_tips2;
            permanentlyDeniedContentRes = R.string.txt_deny_permission_camera_tips3;
        }

        if (permissionTipsDialogFragment == null) {
            permissionTipsDialogFragment = new PromptDialogFragment(this);
        }
        permissionTipsDialogFragment.setTitle(permanentlyDeniedTitleRes)
                .setContent(permanentlyDeniedContentRes)
                .setMissText(com.nordavia.ai.lib_commin_ui.R.string.txt_talk_later)
                .setSureText(com.nordavia.ai.lib_commin_ui.R.string.txt_settings)
                .setMissOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        permissionTipsDialogFragment.dismiss();
                    }
                })
                .setSureOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        // 前往设置页面开启权限
                        try {
                            // Opens this app's system details page so the user can grant the
                            // permission there. The dialog is dismissed only if some activity can
                            // handle that intent.
                            Uri packageURI = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            if (getPackageManager().resolveActivity(intent, 0) != null) {
                                startActivity(intent);
                                permissionTipsDialogFragment.dismiss();
                            }
                        } catch (Exception e) {
                            // If opening settings throws, a toast is shown and the dialog stays
                            // open.
                            ToastUtils.showLongText(getString(com.nordavia.ai.lib_commin_ui.R.string.txt_not_found_settings));
                            return;
                        }
                    }
                });
        // Shown with an empty tag.
        permissionTipsDialogFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * Entry point for the start button. The chain always goes camera, then microphone, then
     * storage, and any step that is already granted skips its request and moves on.
     */
    private void startPermissionFlow() {
        if (isPermissionGranted(Manifest.permission.CAMERA)) {
            Log.e("zzlTag", "2222");
            requestAudioPermission(); // 摄像头权限已授予，请求麦克风权限
        } else {
            // 动态请求摄像头权限
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE_CAMERA
            );
        }
    }

    /**
     * Called both from startPermissionFlow and from the camera result, so the microphone check is
     * the shared next step.
     */
    private void requestAudioPermission() {
        if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
            // 所有权限均已授予，跳转到跟练页面
            goAiPractiseActivity();
        } else {
            // 动态请求麦克风权限
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_CODE_AUDIO
            );
        }
    }

    private boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * A pending warning must be confirmed in its dialog before practice starts. A null detail shows
     * a data error and practice does not start.
     */
    private void goAiPractiseActivity() {
        if (actionDetailInfo == null) {
            ToastUtils.showLongText(getString(R.string.txt_data_exception));
            return;
        }
        // isWarn() sends the user through the warning dialog. Its confirm button calls
        // startPractise, so this is the only path to practice while a warning is pending.
        if (actionDetailInfo.isWarn()) {
            showWarnDialog();
        } else {
            startPractise();
        }
    }

    /**
     * Assumes actionDetailInfo is not null. goAiPractiseActivity and the warning dialog only call
     * it after that check.
     */
    private void startPractise() {
        ToastUtils.dismissToast();
        // A show_type of 0 opens the landscape practice screen, and any other value opens the
        // portrait one.
        Intent intent = new Intent(this, actionDetailInfo.getShow_type() == 0 ? AiPractiseActivityForLandscape.class : AiPractiseActivity.class);

        boolean continueImprove;
        // Homework with no attempts left is practised as free practice. For example, with taskId 7
        // and can_practice_count 0, continueImprove is true and task_id becomes 0, so
        // practise_type is 1. With 3 attempts left, task_id stays 7 and practise_type is 2.
        if (taskId != 0 && actionDetailInfo.getCan_practice_count() == 0) {
            continueImprove = true;
        } else {
            continueImprove = false;
        }
        if (continueImprove) {
            // This changes the shared detail object, so later starts also see task_id 0 until the
            // detail is loaded again.
            actionDetailInfo.setTask_id(0);
        }
        intent.putExtra("extra_action_data", actionDetailInfo);
        intent.putExtra("continueImprove", continueImprove);
        intent.putExtra("homeworkTaskId", taskId);
        intent.putExtra("apixTaskId", apixTaskId);
        intent.putExtra("previousScores", previousScores);
        intent.putExtra("screen_capture_data", screenCaptureData);
        // practise_type is 2 for homework practice and 1 for free practice, based on task_id after
        // the continueImprove adjustment.
        intent.putExtra("practise_type", actionDetailInfo.getTask_id() != 0 ? 2 : 1);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("event_id", eventId);
        intent.putExtra("clock_in_time", clockInTime);
        intent.putExtra("openRecord", openRecord);
        startActivity(intent);
        // Cleared after the launch so the same capture data is not passed again.
        screenCaptureData = null;
    }

    /**
     * Set from EXTRA_QUICK_START. When true, the custom duration replaces the server duration in
     * both the detail and the duration label.
     */
    private boolean isFromQuickStart;

    /**
     * Releases every GSY video first so that only this player is active. It then sets the URL, the
     * fullscreen handler and the cover image, and builds the options with caching during playback
     * and touch gestures only in fullscreen.
     */
    private void setupVideoPlayer(String videoUrl) {
        GSYVideoManager.releaseAllVideos();
        videoView.setUp(videoUrl, true, "");
        //设置全屏按键功能
        videoView.getFullscreenButton().setOnClickListener(v -> showFull());
        // 设置默认封面
        String cover = actionDetailInfo.getCover();
        if (!TextUtils.isEmpty(cover)) {
            ImageLoaderManager.getInstance().displayImageForView(image_thumb_image, cover);
        }
        // 平板缩放比例
        if (DesityUtil.getIsPad(this)) {
            image_thumb_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            image_thumb_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        new GSYVideoOptionBuilder()
                .setUrl(videoUrl)
                .setCacheWithPlay(true)
                .setIsTouchWigetFull(true)
                .setIsTouchWiget(false)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setShowFullAnimation(true)
                .setSeekRatio(1)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        // isPlay is set only once preparation completes with orientationUtils
                        // present. onDestroy releases the current player only when isPlay is true.
                        if (orientationUtils == null) {
                            LogUtil.log("ActionDetailActivity. initVideo() or initVideoBuilderMode() first");
                            return;
                        }
                        isPlay = true;
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);

                        // Returns the screen to portrait after leaving fullscreen, undoing the
                        // rotation from showFull.
                        if (orientationUtils != null) {
                            orientationUtils.backToProtVideo();
                        }
                    }
                })
                .build(videoView);
    }

    /**
     * If the screen is not already landscape, a simulated rotate click switches to landscape
     * first. It then opens the player's own fullscreen window with the action bar and status bar
     * hidden.
     */
    public void showFull() {
        //直接横屏
        int IS_LAND_ENABLED = 1;
        if (orientationUtils.getIsLand() != IS_LAND_ENABLED) {
            //直接横屏
            orientationUtils.resolveByClick();
        }
        videoView.startWindowFullscreen(this, true, true);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Resumes the video paused in onPause.
        super.onStart();
        videoView.getCurrentPlayer().onVideoResume();
        if (orientationUtils != null) {
            orientationUtils.setIsPause(false);
        }
        // Set before handling the switch, so a SwitchActionDetailEvent arriving from now on
        // applies at once.
        pageStarted = true;
        // A pending switch loads the new action and replaces the usual silent refresh. Otherwise,
        // each return to the page after the first start reloads the detail without a loading
        // dialog, provided a detail was already shown.
        if (pendingSwitch != null) {
            applyPendingSwitch();
            isFirstResume = false;
        } else if (!isFirstResume && actionDetailInfo != null) {
            loadData(false);
        }
        // Cleared in both branches, so only the start that follows onCreate skips the reload.
        isFirstResume = false;
    }

    /**
     * Latest switch request not yet applied. A newer event overwrites an older one, so only the
     * last switch takes effect.
     */
    private SwitchActionDetailEvent pendingSwitch;
    /**
     * True between onStart and onStop. It decides whether a switch is applied now or deferred.
     */
    private boolean pageStarted;

    /**
     * Takes the pending switch and clears it before acting, so the same event is never applied
     * twice. An actionId of zero or less is dropped.
     */
    private void applyPendingSwitch() {
        SwitchActionDetailEvent event = pendingSwitch;
        pendingSwitch = null;
        if (event == null || event.actionId <= 0) {
            return;
        }

        actionId = event.actionId;
        taskId = event.taskId;
        apixTaskId = event.apixTaskId;
        previousScores = event.previousScores;
        autoStartPractice = event.autoStartPractice;

        // Writes the new values back into the launch intent so later reads of it match the
        // switched action. Only these five values are replaced; the quick-start, collection and
        // topic settings stay as they were.
        getIntent().putExtra("actionId", actionId);
        getIntent().putExtra("taskId", taskId);
        getIntent().putExtra("apixTaskId", apixTaskId);
        getIntent().putExtra("previousScores", previousScores);
        getIntent().putExtra("autoStartPractice", autoStartPractice);

        // Clearing the old detail makes goAiPractiseActivity report a data error until the new
        // detail arrives. The history paging is reset so the popup lists the new action's records.
        actionDetailInfo = null;
        pageNo = 1;
        practiceRecordListItems.clear();
        loadData(true);
    }

    @Override
    protected void onStop() {
        // Cleared before super so no switch is applied once the page has stopped.
        pageStarted = false;
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the player and marking orientationUtils as paused keep the video from playing
        // while the page is hidden. onStart undoes both.
        videoView.getCurrentPlayer().onVideoPause();
        if (orientationUtils != null) {
            orientationUtils.setIsPause(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the register call in onCreate, so no events are delivered
        // after the page is destroyed.
        EventBus.getDefault().unregister(this);
        GSYVideoManager.releaseAllVideos();
        if (isPlay) {
            videoView.getCurrentPlayer().release();
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        if (practiceWarnDialog != null) {
            practiceWarnDialog.dismiss();
        }
    }

    @Override
    public void onActionDetailInfoSuccess(ActionDetailInfo bean) {
        // Turns seconds_int into a duration string, then converts that string back to whole
        // seconds (milliseconds / 1000) for the video's total length. The current taskId is copied
        // into the detail so startPractise can tell homework practice from free practice.
        actionDetailInfo = bean;
        actionDetailInfo.setDuration(DateUtils.secondsToMMSS(bean.getSeconds_int()));
        // 获取到当前动作时长的数据
        long milliseconds = DateUtils.convertDurationToMilliseconds(bean.getDuration());
        actionDetailInfo.setVideo_total_duration((int) (milliseconds / 1000));
        actionDetailInfo.setTask_id(taskId);
        // 设置跟练视频总时长 ------  这里不一定就是server返回的数据了，因为我们可能快速跟练，那么我们需要格式化一个新时长，从界面传入
        if (isFromQuickStart) {
            actionDetailInfo.setDuration(customActionDuration);
            actionDetailInfo.setNew_duration(DateUtils.formatTime(customActionDuration));  // 设置格式好的新时间
        }
        // bean and actionDetailInfo are the same object. On quick start this therefore reads the
        // custom duration set just above, while video_total_duration keeps the server length.
        actionDetailInfo.setCustom_practice_duration((int) (DateUtils.convertDurationToMilliseconds(bean.getDuration()) / 1000));
        closeLoading();
        // 刷新界面数据
        refreshUI(actionDetailInfo);
        // 判断是否要自动跳转开始跟练
        if (autoStartPractice) {
            // The field and the intent extra are both cleared, so a later reload or a recreated
            // page does not start practice again.
            autoStartPractice = false;
            getIntent().putExtra("autoStartPractice", false);
            // Posted to the view queue so practice starts after this callback and the UI refresh
            // have finished.
            img_start.post(this::goAiPractiseActivity);
        }
    }

    /**
     * Fills every detail view from the given data. It is called after each successful detail load,
     * including the silent reloads from onStart and the one after a purchase.
     */
    private void refreshUI(ActionDetailInfo actionDetailInfo) {
        setupVideoPlayer(actionDetailInfo.getPractice_video());
        tv_title.setText(actionDetailInfo.getName());
        tv_count.setText(String.valueOf(actionDetailInfo.getPractice_count()));
        int totalTime = actionDetailInfo.getTotal_seconds_int();
        // For example, 125 seconds shows 2 分 5, 120 seconds hides the seconds and shows 2 分钟, and
        // 45 seconds hides the minutes and shows only the seconds. With 0 seconds, the minutes are
        // hidden and the seconds show 0.
        int minutes = totalTime / 60;
        int seconds = totalTime % 60;
        if (seconds == 0 && minutes > 0) {
            tv_practise_duration_second.setVisibility(View.GONE);
            tv_practise_duration_second_unit.setVisibility(View.GONE);
            tv_practise_duration_minutes_unit.setText("分钟");
        } else {
            tv_practise_duration_second.setVisibility(View.VISIBLE);
            tv_practise_duration_second_unit.setVisibility(View.VISIBLE);
            tv_practise_duration_second.setText(String.valueOf(seconds));
            tv_practise_duration_minutes_unit.setText("分");
        }
        tv_practise_duration_minutes.setText(String.valueOf(minutes));
        if(minutes>0){
            tv_practise_duration_minutes.setVisibility(View.VISIBLE);
            tv_practise_duration_minutes_unit.setVisibility(View.VISIBLE);
        }else {
            tv_practise_duration_minutes.setVisibility(View.GONE);
            tv_practise_duration_minutes_unit.setVisibility(View.GONE);
        }
        tv_action_duration.setText(!isFromQuickStart ? DateUtils.secondsToChineseFormat(actionDetailInfo.getSeconds_int()) : actionDetailInfo.getNew_duration());
        tv_level.setLevel(actionDetailInfo.getCategory());
        // While the app-store-checking preference is set, the VIP panel never appears, and the
        // start panel shows even when the action is locked.
        isNeedSubscribeVip = !actionDetailInfo.isCanPractice() &&
                !SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING, false);
        lay_start_panel.setVisibility(isNeedSubscribeVip ? View.GONE : View.VISIBLE);
        ll_vip_open.setVisibility(isNeedSubscribeVip ? View.VISIBLE : View.GONE);
        lay_vip_price.setVisibility(isNeedSubscribeVip ? View.VISIBLE : View.GONE);
        // The price fields are filled only when goods info is present; otherwise they keep their
        // earlier text.
        if (actionDetailInfo.getGoods_info() != null) {
            tv_vip_name.setText(String.format(ContextHolder.getContext().getString(R.string.txt_open_vip_shop_name), actionDetailInfo.getGoods_info().getTitle()));
            tv_pay_price.setText(String.valueOf(actionDetailInfo.getGoods_info().getAmoun()));
            tv_vip_year.setText("/" + actionDetailInfo.getGoods_info().getTitle_type_name());
            tv_average_daily_price.setText(actionDetailInfo.getGoods_info().getSmall_title());
            tv_vip_original_price.setText(String.format(ContextHolder.getContext().getString(R.string.txt_vip_original_price4), actionDetailInfo.getGoods_info().getCrossout_title()));
        }
        // The beat tag is shown only for move_type 2.
        tv_beat_action.setVisibility(actionDetailInfo.getMove_type() == 2 ? View.VISIBLE : View.GONE);
        lay_collect.setSelected(actionDetailInfo.isCollected());
        tv_collect.setText(actionDetailInfo.isCollected() ? R.string.txt_collected : R.string.txt_collect);

        setupDescriptionList(actionDetailInfo);
        setupPrecautionsList(actionDetailInfo);
        setupAssociatedActionsList(actionDetailInfo);

        // The remaining-attempts counter is shown only for homework launches.
        if (taskId == 0) {
            ll_count_view.setVisibility(View.GONE);
        } else {
            ll_count_view.setVisibility(View.VISIBLE);
            tv_count_play.setText("" + actionDetailInfo.getCan_practice_count());
            // When no homework attempts are left but the action can still be practised, a notice
            // says further practice counts as free practice. This matches the continueImprove
            // branch in startPractise.
            if (actionDetailInfo.getCan_practice_count() == 0 && actionDetailInfo.getIsCanPractice() == 1) {
                ClassSureDialog dialog = new ClassSureDialog(this, "温馨提示", "此作业提交次数已达上限，可作为自由练习继续练习", "我知道了", "", true, false);
                dialog.setInterfaceListener(new ClassSureDialog.InterfaceListener() {
                    @Override
                    public void onSubmitClick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancelClick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onDelete() {

                    }
                });
                dialog.show();
            }
        }
        // Opens the history popup once per page when the launch asked for it. isFirst stops
        // reloads from opening it again.
        if (isOpen && isFirst) {
            isFirst = false;
            showPractiseRecordDialog();
        }
    }

    /**
     * True while the warning dialog is on screen. It stops repeated start taps from stacking
     * dialogs.
     */
    private boolean isWarnDialogShowing = false;

    private void showWarnDialog() {
        if (!isWarnDialogShowing) {
            // The dialog is created once, with the id of the detail loaded at that time, and then
            // reused.
            if (this.practiceWarnDialog == null) {
                this.practiceWarnDialog = new PracticeWarnDialog(this, actionDetailInfo.getId());
            }
            // If the fragment is still attached it is dismissed first, so the show call below does
            // not add it a second time.
            if (practiceWarnDialog != null && practiceWarnDialog.isAdded()) {
                try {
                    practiceWarnDialog.dismissAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.log("ActionDetailActivity.showWarnDialog() error: " + e.getMessage());
                }
            }
            this.practiceWarnDialog.setOnWarnClickListener(new PracticeWarnDialog.OnWarnClickListener() {
                @Override
                public void onSureClick(boolean collected) {
                    // When the confirm callback passes true, the warning is switched off on the
                    // server. Practice starts either way.
                    if (collected) {
                        aiModel.toggleWarn(actionDetailInfo.getId());
                    }
                    isWarnDialogShowing = false;
                    startPractise();
                }

                @Override
                public void onDismissListener(DialogInterface dialog) {
                    isWarnDialogShowing = false;
                }
            });
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Showing after the state is saved would throw, so the dialog is skipped and the
                // flag stays false, which lets a later tap try again.
                if (!fragmentManager.isStateSaved()) {
                    // 如果在Activity状态未保存时显示Fragment，则显示Fragment
                    practiceWarnDialog.show(fragmentManager, "practiceWarnDialog");
                    isWarnDialogShowing = true;
                }
            } catch (IllegalStateException e) {
                LogUtil.log("ActionDetailActivity.showWarnDialog()  无法显示对话框");
            }

        }
    }

    private void setupDescriptionList(ActionDetailInfo actionDetailInfo) {
        try {
            // Any exception while reading or binding the description clears the adapter and hides
            // the section, so bad data removes the section without crashing the page. The two
            // lists below work the same way.
            lay_desc_title.setVisibility(actionDetailInfo.isShowDesc() ? View.VISIBLE : View.GONE);
            rv_description.setVisibility(actionDetailInfo.isShowDesc() ? View.VISIBLE : View.GONE);
            if (actionDetailInfo.isShowDesc()) {
                descriptionAdapter.setData(actionDetailInfo.getDescription());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("ActionDetailActivity.setupDescriptionList() 异常: " + e.getMessage());
            descriptionAdapter.clearData();
            lay_desc_title.setVisibility(View.GONE);
            rv_description.setVisibility(View.GONE);
        }
    }

    private void setupPrecautionsList(ActionDetailInfo actionDetailInfo) {
        try {
            lay_precautions_title.setVisibility(actionDetailInfo.isShowPrecautions() ? View.VISIBLE : View.GONE);
            rv_precautions.setVisibility(actionDetailInfo.isShowPrecautions() ? View.VISIBLE : View.GONE);
            if (actionDetailInfo.isShowPrecautions()) {
                precautionsAdapter.setData(actionDetailInfo.getAttention());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("ActionDetailActivity.setupPrecautionsList() 异常: " + e.getMessage());
            precautionsAdapter.clearData();
            lay_precautions_title.setVisibility(View.GONE);
            rv_precautions.setVisibility(View.GONE);
        }
    }

    private void setupAssociatedActionsList(ActionDetailInfo actionDetailInfo) {
        try {
            tv_associated_actions_title.setVisibility(actionDetailInfo.isShowAssociatedActions() ? View.VISIBLE : View.GONE);
            rv_associated_actions.setVisibility(actionDetailInfo.isShowAssociatedActions() ? View.VISIBLE : View.GONE);
            if (actionDetailInfo.isShowAssociatedActions()) {
                associatedActionsAdapter.setData(actionDetailInfo.getRelation_list());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("ActionDetailActivity.setupAssociatedActionsList() 异常: " + e.getMessage());
            associatedActionsAdapter.clearData();
            tv_associated_actions_title.setVisibility(View.GONE);
            rv_associated_actions.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActionDetailInfoFailed(String errorMsg) {
        // On failure the page keeps whatever it showed before. A first load that fails therefore
        // leaves actionDetailInfo null, and the start and favourite buttons report a data error.
        closeLoading();
        ToastUtils.showLongText(errorMsg);
    }

    /**
     * Created anew each time the history popup opens.
     */
    private PopupWindow practiseRecordPopupWindow;
    private LinearLayout lay_practise_record; // 练习记录按钮

    private RecyclerView rv_description;
    private PracticeDetailDescAdapter descriptionAdapter;
    private RecyclerView rv_precautions;
    private PracticeDetailAttentionAdapter precautionsAdapter;
    private RecyclerView rv_associated_actions;
    private PracticeDetailAssociatedActionsAdapter associatedActionsAdapter;
    private TextView tv_count_play;

    public void showPractiseRecordDialog() {
        // 练习记录内容view
        pageNo = 1;
        // Each opening inflates a new layout and creates a new adapter over
        // practiceRecordListItems, so no old popup views are reused.
        View pop = LayoutInflater.from(this).inflate(R.layout.lay_practise_record, null);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        //页面处理
        ImageView img_close = pop.findViewById(R.id.img_close);
        // 点击弹窗之外关闭弹窗
        pop.setOnTouchListener((v, event) -> {
            // A touch that lifts above the top of pop_layout, in the dimmed area, closes the
            // popup. Returning true consumes every touch on the root view.
            int height = pop.findViewById(R.id.pop_layout).getTop();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < height) {
                    practiseRecordPopupWindow.dismiss();
                }
            }
            return true;
        });
        // 关闭按钮
        img_close.setOnClickListener(view -> {
            practiseRecordPopupWindow.dismiss();
        });
        ll_empty = pop.findViewById(R.id.ll_empty);
        rv_task_list = pop.findViewById(R.id.rv_list);
        fl_loading = pop.findViewById(R.id.rl_loading);
        rv_task_list.setLayoutManager(new LinearLayoutManager(this));
        // Tapping a record opens its report with the record id.
        taskListAdapter = new FreePracticeListAdapter(1, this, practiceRecordListItems, id -> goPracticeReportPage(id));
        refreshLayout = pop.findViewById(R.id.refreshLayout);
        rv_task_list.setAdapter(taskListAdapter);
        // Pull-to-refresh clears the list and reloads from page 1. The refresh indicator is closed
        // at once rather than when the response arrives.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            taskListAdapter.clearList();
            pageNo = 1;
            initTaskListData();
            refreshLayout.finishRefresh(true);
        });
        // Load-more asks for the next page. onActionGetPracticeListFailed moves pageNo back if
        // that page fails.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            pageNo = pageNo + 1;
            initTaskListData();
            refreshLayout.finishLoadMore(true);
        });
        // The popup is tall enough for a 60 dp header plus three 113 dp rows, 399 dp in all. That
        // is 798 px at density 2.
        int dialogHeight = (int) (dpToPx(60F) + 3 * dpToPx(113F));
        // 配置弹窗
        practiseRecordPopupWindow = new PopupWindow(pop,
                ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight, true);
        // 设置弹窗出现的动画
        practiseRecordPopupWindow.setAnimationStyle(R.style.take_photo_anim);
        // 弹出弹窗时，背景半透明
        WindowManager.LayoutParams params = getWindow().getAttributes();
        Window window = getWindow();
        // 关闭弹窗时，背景全透明
        practiseRecordPopupWindow.setOnDismissListener(() -> {
            // Undoes the dimming applied when the popup opened and resets paging for the next
            // opening.
            WindowManager.LayoutParams params1 = window.getAttributes();
            params1.alpha = 1f;
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(params1);
            pageNo = 1;
        });
        // 设置弹窗位置
        practiseRecordPopupWindow.showAtLocation(pop, Gravity.BOTTOM, 0, 0);
        // Dims the activity window to half brightness while the popup is open.
        params.alpha = 0.5f;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(params);
        fl_loading.setVisibility(View.VISIBLE);
        initTaskListData();
    }
    private float dpToPx(float dp) {
        // Converts dp to pixels with the screen density; for example, 113 dp is 339 px at density
        // 3.
        return (float) dp * getResources().getDisplayMetrics().density;
    }


    private RelativeLayout fl_loading;
    private RecyclerView rv_task_list;
    private EmptyStateLayout ll_empty;
    private FreePracticeListAdapter taskListAdapter;
    RefreshLayout refreshLayout;
    /**
     * Current history page, starting at 1. It is reset on each opening, refresh, dismissal and
     * action switch.
     */
    int pageNo = 1;

    private void initTaskListData() {
        // Page 1 starts a fresh list. Later pages are appended by onActionGetPracticeListSuccess.
        if (pageNo == 1) {
            practiceRecordListItems.clear();
        }
        aiModel.getTaskPracticeList(taskId, actionId, pageNo);
    }

    /**
     * Opens the report screen for one practice record.
     */
    private void goPracticeReportPage(String practiceId) {
        Intent intent = new Intent(this, PracticeReportActivity.class);
        intent.putExtra("practice_id", practiceId);
        startActivity(intent);
    }

    @Override
    public void onActionGetPracticeListSuccess(AppGetPracticeList list) {
        Log.e("zzlTag", "获取的数据返回--size=" + (list != null && list.getList() != null ? list.getList().size() : 0));
        // Any successful response hides the empty view and the loading overlay before the rows are
        // handled.
        hideEmptyPage();
        if (fl_loading != null) {
            fl_loading.setVisibility(View.GONE);
        }
        // The adapter is cleared only for page 1, and the new rows are then appended to it.
        if (list != null && list.getList() != null && !list.getList().isEmpty()) {
            if (pageNo == 1) {
                taskListAdapter.clearList();
            }
            taskListAdapter.reSetAdapter(list.getList());
            // 已加载全部数据
            if (taskListAdapter.getItemCount() >= list.getTotal()) {
                // Stops load-more once the adapter holds as many rows as the server total. For
                // example, with a total of 12, load-more stops once 12 rows are shown.
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else if (pageNo == 1) {
            // An empty first page shows the empty message. An empty later page changes nothing.
            showEmptyPage(getString(R.string.txt_practise_record_empty));
        }
    }

    @Override
    public void onActionGetPracticeListFailed(String errorMsg) {
        Log.e("zzlTag", "获取的Failed数据返回--msg=" + errorMsg);
        if (fl_loading != null) {
            fl_loading.setVisibility(View.GONE);
        }
        closeLoading();
        // A failed later page moves pageNo back so the next load-more asks for the same page
        // again. A toast reports the error, and the rows already shown stay.
        if (pageNo > 1) {
            pageNo = pageNo - 1;
            ToastUtils.showLongText(TextUtils.isEmpty(errorMsg) ? "网络错误" : errorMsg);
            return;
        }
        showEmptyPage(TextUtils.isEmpty(errorMsg) ? "网络错误" : errorMsg);
    }

    /**
     * Replaces the list with the empty view and the given message.
     */
    private void showEmptyPage(String text) {
        ll_empty.setEmptyText(text);
        ll_empty.setVisibility(View.VISIBLE);
        rv_task_list.setVisibility(View.GONE);
    }

    /**
     * Restores the list after an earlier empty or error state.
     */
    private void hideEmptyPage() {
        ll_empty.setVisibility(View.GONE);
        rv_task_list.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The start button runs the permission chain instead of opening
        // practice directly.
        int id = v.getId();
        if (id == R.id.lay_back) {
            finish();
        } else if (id == R.id.lay_practise_record) {
            showPractiseRecordDialog();
        } else if (id == R.id.img_start) {
            startPermissionFlow();
        } else if (id == R.id.iv_play) {
            // Playback needs a loaded detail with a video URL; otherwise a toast explains there is
            // no video.
            if (actionDetailInfo == null || TextUtils.isEmpty(actionDetailInfo.getPractice_video())) {
                ToastUtils.showLongText(getString(R.string.txt_no_video));
                return;
            }
            // Removes the content panel's top margin and hides the tags, so the content moves up
            // under the player once the cover is gone.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lay_content_panel.getLayoutParams();
            layoutParams.topMargin = 0;
            lay_content_panel.setLayoutParams(layoutParams);
            lay_exercise_tags.setVisibility(View.GONE);
            videoView.startPlayLogic();
            videoView.getFullscreenButton().setVisibility(View.VISIBLE);
            iv_play.setVisibility(View.GONE);
            image_thumb_image.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
        } else if (id == R.id.ll_vip_open) {
            CC.obtainBuilder("AppComponent").setActionName("showVipActivity").build().call();
        } else if (id == R.id.lay_collect) {
            if (actionDetailInfo == null) {
                ToastUtils.showLongText(getString(R.string.txt_data_exception));
                return;
            }
            // The loading dialog stays up until one of the favourite callbacks closes it.
            showLoading(getString(R.string.txt_loading));
            aiModel.toggleFavourite(actionDetailInfo.getId());
        } else if (id == R.id.lay_screen_share) {
            CC.obtainBuilder("AppComponent").setActionName("showScreenShareActivity").build().call();
        }
    }

    @Override
    public void onActionToggleFavouriteSuccess(boolean collected) {
        closeLoading();
        // Updates the label and selected state from the server's answer, not from the earlier
        // state.
        if (collected) {
            ToastUtils.showCustomToast(getString(R.string.txt_collected), false);
            tv_collect.setText(R.string.txt_collected);
            lay_collect.setSelected(true);
        } else {
            ToastUtils.showCustomToast(getString(R.string.txt_cancel_collected), false);
            tv_collect.setText(R.string.txt_collect);
            lay_collect.setSelected(false);
        }
        if (fromCollection) {
            // The event's first value is true when the action was removed from favourites. It is
            // posted only when the page was opened from the collection.
            EventBus.getDefault().post(new PractiseCollectEvent(!collected, actionDetailInfo.getId()));
        }
    }

    @Override
    public void onActionToggleFavouriteFailed(String errorMsg) {
        closeLoading();
        ToastUtils.showCustomToast(TextUtils.isEmpty(errorMsg) ? getString(R.string.txt_toggle_favourite_error) : errorMsg, true);
    }

    @Override
    public void onActionToggleWarnSuccess() {
        LogUtil.log("ActionDetailActivity onActionToggleWarnSuccess: ");
        // Once the server accepts, the local warning flag is cleared, so later starts skip the
        // dialog without reloading.
        actionDetailInfo.setIs_warn(0);
    }

    @Override
    public void onActionToggleWarnFailed(String errorMsg) {
        LogUtil.log("ActionDetailActivity onActionToggleWarnFailed: " + errorMsg);
    }

    public void loadIntent() {
        getIntent().getStringExtra("topic_id");
        getIntent().getStringExtra("actionId");
        // The only launch value used from this method is openRecord, which startPractise later
        // passes on.
        openRecord = getIntent().getBooleanExtra("openRecord", false);
    }
}
