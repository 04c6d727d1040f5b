/*
 * Runs one AI follow-along practice, from camera frames to the submitted result. Camera frames
 * arrive on a single analysis thread. They are turned into bitmaps for the pose landmarker, whose
 * results are moved to the UI thread before they touch shared fields. StateManager states drive
 * the screen through onStateChanged. A single pendingRequest slot keeps the check-in and score
 * requests from overlapping. Running sums collect scores per part and angle. After the countdown,
 * submission runs in a fixed order: unique_id, SendVideoEvent, the upload result event, then end.
 * The submitting, endRequested and uploadRetried flags make each practice submit once, and a
 * replay is not allowed until that submission has finished.
 */
package com.nordavia.ai.lib_ai.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.billy.cc.core.component.CC;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mediapipe.tasks.components.containers.Landmark;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;
import com.google.mediapipe.tasks.vision.core.RunningMode;
import com.google.mediapipe.tasks.vision.poselandmarker.PoseLandmarkerResult;
import com.nordavia.ai.lib_ai.R;
import com.nordavia.ai.lib_ai.statemgr.StateManager;
import com.nordavia.ai.lib_ai.statemgr.StateObserver;
import com.nordavia.ai.lib_ai.statemgr.ViewState;
import com.nordavia.ai.lib_ai.utils.AudioVideoRecorder;
import com.nordavia.ai.lib_ai.utils.ImageProxyConverter;
import com.nordavia.ai.lib_ai.utils.LuminanceAnalyzer;
import com.nordavia.ai.lib_ai.utils.PoseLandmarkerHelper;
import com.nordavia.ai.lib_ai.utils.PoseValidator2;
import com.nordavia.ai.lib_ai.view.CandyAnimationView;
import com.nordavia.ai.lib_ai.view.CountdownTimerView;
import com.nordavia.ai.lib_ai.view.MediaPipeOverlayView;
import com.nordavia.ai.lib_ai.view.ScannerView;
import com.nordavia.ai.lib_ai.view.StartPractisePendingView;
import com.nordavia.ai.lib_ai.view.TotalPointsView;
import com.nordavia.ai.lib_ai.view.TrainingCompletionDialog;
import com.nordavia.ai.lib_ai.view.ValidationPrompt;
import com.nordavia.ai.lib_base.model.AppComponentRoute;
import com.nordavia.ai.lib_base.model.CompleteVideoEvent;
import com.nordavia.ai.lib_base.model.NormalCompleteVideoEvent;
import com.nordavia.ai.lib_base.model.NormalQiNiuFileFailEvent;
import com.nordavia.ai.lib_base.model.NormalQiNiuFileReplayStateEvent;
import com.nordavia.ai.lib_base.model.PractiseFinishedEvent;
import com.nordavia.ai.lib_base.model.QiNiuFileReplayStateEvent;
import com.nordavia.ai.lib_base.model.QiNiuFileStateEvent;
import com.nordavia.ai.lib_base.model.SendVideoEvent;
import com.nordavia.ai.lib_commin_ui.base.BaseActivity;
import com.nordavia.ai.lib_common_utils.ContextHolder;
import com.nordavia.ai.lib_common_utils.LogUtil;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_network.bean.ActionCheckInScreenInfo;
import com.nordavia.ai.lib_network.bean.ActionDetailInfo;
import com.nordavia.ai.lib_network.bean.ActionEvaluationEndInfo;
import com.nordavia.ai.lib_network.bean.ActionGetScoreRequest;
import com.nordavia.ai.lib_network.bean.ActionGetScoreResponse;
import com.nordavia.ai.lib_network.interfacee.AiDataContract;
import com.nordavia.ai.lib_network.model.AiModel;
import com.nordavia.ai.lib_network.utils.DateUtils;
import com.nordavia.ai.speech.SpeechServer;
import com.nordavia.ai.speech.SsynthesizerListenerWatcher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AI 跟练页（竖屏；show_type 为 0 的动作用 {@link AiPractiseActivityForLandscape}）。
 * <p>
 * 流程：CameraX 取帧 -> LuminanceAnalyzer 检测光线 -> PoseLandmarkerHelper 识别人体关键点 ->
 * PoseValidator2 判定完整入镜后请求 client_check_in_screen -> 入镜合格，StartPractisePendingView 倒计时并播报 ->
 * CountdownTimerView 按动作时长（或快速跟练的自定义时长）计时，每个检测间隔请求一次 cal_score，显示分数和糖果，同时录制回放 ->
 * 结束后 endUnique 取 unique_id（比赛直接用 topic_id）-> SendVideoEvent 上传回放 -> 收到上传结果事件后调用 end（带回放地址）
 * 得到 practice_id -> 完成弹框（查看报告 / 再练一次）；作业（apixTaskId 非空）则经 CC AppComponent 打开 Flutter 训练完成页。
 * <p>
 * 代码未定之处，这里的取舍：
 * <ol>
 * <li>评分 / 入镜请求为 ActionGetScoreRequest(PoseValidator2.buildDetectionResult(世界坐标关键点), move_id)；
 * 完整入镜用归一化关键点（画面比例）判定。</li>
 * <li>检测间隔 SP_MODEL_DETECTED_INTERVAL 以秒计，不大于 0 时用默认值；评分与入镜请求同时只发一个。</li>
 * <li>单次评分 total_score &gt;= 90 为 PRACTICE_LEVEL_3，&gt;= 80 为 2，&gt;= 60 为 1，其余为 0（即 S/E/G/C）；
 * 等级 1/2/3 各得一颗 x1/x3/x5 糖果（计入 total_candy），等级 0 没有糖果。</li>
 * <li>TotalPointsView 显示本次练习的平均分；end 的 total_score、body_part_score 与 keypoints（各部位各角度的 actual）
 * 都取本次练习各次评分的平均值。</li>
 * <li>tips / audio_tips 里每个 map 的全部值都是提示文字，不看键名；显示并播报第一条。</li>
 * <li>practice_duration 为实际练习秒数（不含暂停），practice_video_duration 为动作视频时长 video_total_duration。</li>
 * <li>openRecord 或 SP_KEY_APP_UPLOAD_VIDEO_RECORD（默认 true）为真时录制回放；没录或录制失败也照常用预定路径发
 * SendVideoEvent，上传链路回报"视频录制异常"，end 以空地址提交。</li>
 * <li>上传失败（NormalQiNiuFileFailEvent / QiNiuFileStateEvent）重传一次，再失败就提示，并像录制异常一样不带回放提交 end。</li>
 * <li>开练前不做动作校准（can_start、SP_KEY_START_SCORE、SP_KEY_START_MODEL_CALIBRATION 不用）；光线不足只提示，不阻止开始。</li>
 * <li>SP_DEFAULT_MODEL 含 "full" 用 FULL 模型，含 "heavy" 用 HEAVY，其余用 LITE。</li>
 * <li>作业的训练完成页不传已完成 / 需完成次数；previousScores 原样传递，本次分数放在 score。</li>
 * <li>完成弹框的重练按钮文字为"再练一次"；从请求 unique_id 到 end 有结果之前不能再练一次，以免本次练习漏交。</li>
 * <li>screen_capture_data 不用（录屏功能已关闭），回放由相机画面录制。</li>
 * </ol>
 */
public class AiPractiseActivity extends BaseActivity implements AiDataContract.ActionGetScoreView,
        AiDataContract.ActionEvaluationClientCheckInScreenView, AiDataContract.ActionEvaluationEndView,
        AiDataContract.ActionGetUniqueId, PoseLandmarkerHelper.LandmarkerListener,
        LuminanceAnalyzer.LuminanceListener, StateObserver, TrainingCompletionDialog.OnReportClickListener,
        CountdownTimerView.OnCountdownFinishedListener {

    /**
     * Values of pendingRequest. Only one check-in or score call is in flight at a time, and each
     * success or failure callback puts the slot back to REQUEST_NONE.
     */
    private static final int REQUEST_NONE = 0;
    private static final int REQUEST_CHECK_IN = 1;
    private static final int REQUEST_SCORE = 2;
    // 等级 0~3 对应的糖果分值
    private static final int[] CANDY_OF_LEVEL = {0, 1, 3, 5};

    private PreviewView preview_view;
    private MediaPipeOverlayView overlay_view;
    private ScannerView scanner_view;
    private ValidationPrompt validation_prompt;
    private StartPractisePendingView pending_view;
    private CountdownTimerView countdown_view;
    private TotalPointsView total_points_view;
    private CandyAnimationView candy_view;
    private TrainingCompletionDialog completionDialog;

    private ActionDetailInfo actionDetailInfo;
    private boolean continueImprove;
    private int homeworkTaskId;
    private String apixTaskId;
    private String previousScores;
    private int topicId;
    private String eventId;
    private String clockInTime;
    private boolean openRecord;

    private AiModel aiModel;
    private PoseLandmarkerHelper poseLandmarkerHelper;
    private LuminanceAnalyzer luminanceAnalyzer;
    private ProcessCameraProvider cameraProvider;
    /**
     * A single thread analyses frames one after another. With STRATEGY_KEEP_ONLY_LATEST, frames
     * that arrive while one is being processed are dropped rather than queued.
     */
    private final ExecutorService analysisExecutor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Detection interval in milliseconds, taken from a preference stored in seconds: a value of 2
     * gives 2000 ms, both between score requests and between check-in attempts.
     */
    private long detectIntervalMs;

    // 旋转后的帧尺寸，录制按它编码
    private volatile int frameWidth = 480;
    /**
     * 480x640 is used only until the first frame arrives. The recorder takes whatever size the
     * last frame had when practice starts.
     */
    private volatile int frameHeight = 640;
    /**
     * Written on the UI thread and read on the analysis thread; readers copy it to a local first
     * so that a concurrent set to null cannot land between the check and the use.
     */
    private volatile AudioVideoRecorder recorder;
    private String recordPath;

    /**
     * Latest world-coordinate keypoints. Set to null whenever no person is detected, so
     * scoreRunnable skips sending rather than scoring a stale pose.
     */
    private LinkedHashMap<String, ActionGetScoreRequest.Point> latestPoints;
    private int pendingRequest = REQUEST_NONE;
    // 上次入镜检测有结果的时刻，-1 表示还没检测过
    private long lastCheckInMs = -1;
    /**
     * Last countdown second spoken; reset to -1 in startPending so that every new countdown speaks
     * its first number.
     */
    private int lastSpokenSecond = -1;

    private boolean practising;
    private boolean paused;
    // start_time 用墙上时间；时长、暂停与检测间隔都用 SystemClock.elapsedRealtime()
    private long startTimeMs;
    private long startRealtime;
    /**
     * pauseStartMs marks the start of the current pause; pausedMs adds up every finished pause so
     * it can be taken out of the practice duration.
     */
    private long pauseStartMs;
    private long pausedMs;
    private int practiceDurationSec;
    /**
     * Each prompt is shown at most once per practice; startPractice clears both flags.
     */
    private boolean halfTimePrompted;
    private boolean last10sPrompted;

    /**
     * scoreSum/scoreCount gives the running average shown as totalScore: scores 85 and 90 give
     * 175/2, rounded to 88.
     */
    private int scoreCount;
    private int scoreSum;
    private int totalScore;
    private int totalCandy;
    // 各部位分数、各部位各角度 actual 的 {总和, 次数}
    private final Map<String, int[]> partScoreSums = new HashMap<>();
    /**
     * Keyed by body part, then by angle name; each int[] holds {sum of actual values, number of
     * samples}.
     */
    private final Map<String, Map<String, int[]>> angleSums = new HashMap<>();

    private String uniqueId;
    // 从请求 unique_id 到 end 有结果（或提交失败）之间为 true，期间不能再练一次
    private boolean submitting;
    /**
     * Set just before end is requested, so later or duplicate upload events for the same uniqueId
     * cannot submit the practice a second time.
     */
    private boolean endRequested;
    /**
     * Allows exactly one re-upload per practice; rePlay clears it.
     */
    private boolean uploadRetried;
    private String practiceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check avoids registering twice, which EventBus rejects by throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_ai_practise);
        fullScreen();
        initVariables();
        initViews();
        initListeners();
        StateManager.getInstance().addObserver(this);
        // The observer is added before the first setState, so onStateChanged sees SCAN_INITIAL and
        // then SCANNING. The camera is bound between the two.
        StateManager.getInstance().setState(ViewState.SCAN_INITIAL);
        startCamera();
        StateManager.getInstance().setState(ViewState.SCANNING);
    }

    private void initVariables() {
        Intent intent = getIntent();
        actionDetailInfo = (ActionDetailInfo) intent.getSerializableExtra("extra_action_data");
        continueImprove = intent.getBooleanExtra("continueImprove", false);
        homeworkTaskId = intent.getIntExtra("homeworkTaskId", 0);
        apixTaskId = intent.getStringExtra("apixTaskId");
        // Missing extras are stored as "" so that the homework test and the CC params never see
        // null.
        if (apixTaskId == null) apixTaskId = "";
        previousScores = intent.getStringExtra("previousScores");
        if (previousScores == null) previousScores = "";
        topicId = intent.getIntExtra("topic_id", 0);
        eventId = intent.getStringExtra("event_id");
        clockInTime = intent.getStringExtra("clock_in_time");
        openRecord = intent.getBooleanExtra("openRecord", false);

        int interval = SharedPreferencesUtil.getIntData(SharedPreferencesUtil.SP_MODEL_DETECTED_INTERVAL,
                SharedPreferencesUtil.MODEL_DETECTED_INTERVAL_DEFAULT);
        // A zero or negative stored value would make the score runnable reschedule with no delay,
        // so the default is used instead.
        if (interval <= 0) interval = SharedPreferencesUtil.MODEL_DETECTED_INTERVAL_DEFAULT;
        detectIntervalMs = interval * 1000L;
        // The path is fixed before recording starts. It is later sent in SendVideoEvent and passed
        // to the report page even if no file was ever written there.
        recordPath = newRecordPath();

        aiModel = new AiModel(null, this, this, null, this, null, null, null, null, null);
        // unique_id results arrive at onActionGetUniqueIdSuccess or onNormalGetUniqueIdSuccess,
        // and failures at onActionGetUniqueIdError, through this listener.
        aiModel.setUnitIdListener(this);

        SpeechServer.getInstance().init(getApplicationContext());
        SpeechServer.getInstance().setParam(SpeechServer.XIAOYAN);

        luminanceAnalyzer = new LuminanceAnalyzer(this);
        // In LIVE_STREAM mode, detectLiveStream returns at once and results come back
        // asynchronously through onResults or onError on this listener.
        poseLandmarkerHelper = new PoseLandmarkerHelper(this,
                PoseLandmarkerHelper.DEFAULT_POSE_DETECTION_CONFIDENCE,
                PoseLandmarkerHelper.DEFAULT_POSE_TRACKING_CONFIDENCE,
                PoseLandmarkerHelper.DEFAULT_POSE_PRESENCE_CONFIDENCE,
                modelOf(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_DEFAULT_MODEL, "")),
                PoseLandmarkerHelper.DELEGATE_CPU, RunningMode.LIVE_STREAM, this);
    }

    private void initViews() {
        preview_view = findViewById(R.id.preview_view);
        overlay_view = findViewById(R.id.overlay_view);
        scanner_view = findViewById(R.id.scanner_view);
        validation_prompt = findViewById(R.id.validation_prompt);
        pending_view = findViewById(R.id.pending_view);
        countdown_view = findViewById(R.id.countdown_view);
        total_points_view = findViewById(R.id.total_points_view);
        candy_view = findViewById(R.id.candy_view);
        // Mirrors the overlay to match the front camera bound in startCamera.
        overlay_view.setFrontCamera(true);
        total_points_view.setTotalPoints(0);
    }

    private void initListeners() {
        // 入镜合格的提示消失后进入开练倒计时
        validation_prompt.setOnValidationPromptListener(() -> {
            // Only the dismissal of the "recognised" prompt starts the countdown; dismissing a
            // dark-light or tip prompt does not, because the state is different then.
            if (StateManager.getInstance().getCurrentState() == ViewState.VALIDATION_GOOD) {
                StateManager.getInstance().setState(ViewState.START_PRACTISE_PENDING);
            }
        });
        // 每一帧动画都会回调同一秒，只播报一次
        pending_view.setOnVoiceCallback(seconds -> {
            if (seconds != lastSpokenSecond) {
                lastSpokenSecond = seconds;
                // The callback's second 0 is spoken as the start cue instead of a number.
                speak(seconds > 0 ? String.valueOf(seconds) : "开始");
            }
        });
        pending_view.setOnCountdownCompleteListener(() -> StateManager.getInstance().setState(ViewState.PRACTICE_START));
    }

    /**
     * 绑定前置摄像头的预览与分析；没有相机（或绑定失败）时页面照常可用，只是没有画面。
     */
    private void startCamera() {
        try {
            ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
            // The provider future finishes on the main executor, so binding runs on the UI thread
            // as CameraX requires.
            future.addListener(() -> {
                try {
                    cameraProvider = future.get();
                    Preview preview = new Preview.Builder().build();
                    preview.setSurfaceProvider(preview_view.getSurfaceProvider());
                    ImageAnalysis analysis = new ImageAnalysis.Builder()
                            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                            .build();
                    analysis.setAnalyzer(analysisExecutor, this::analyzeFrame);
                    // Anything bound earlier is unbound first, so binding again does not clash
                    // with use cases already attached.
                    cameraProvider.unbindAll();
                    cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_FRONT_CAMERA, preview, analysis);
                } catch (Exception e) {
                    LogUtil.log("AiPractiseActivity.startCamera() error:" + e.getMessage());
                    ToastUtils.showText("相机打开失败");
                }
            }, ContextCompat.getMainExecutor(this));
        } catch (Exception e) {
            LogUtil.log("AiPractiseActivity.startCamera() error:" + e.getMessage());
            ToastUtils.showText("相机打开失败");
        }
    }

    /**
     * 一帧相机画面（YUV_420_888）：测光线，转成旋转后的 Bitmap 交给姿态识别，录制中再送入录制器；帧在这里关闭。
     */
    void analyzeFrame(ImageProxy image) {
        try {
            luminanceAnalyzer.analyze(image);
            int rotation = image.getImageInfo().getRotationDegrees();
            // At 90 or 270 degrees the frame is turned on its side, so width and height swap: a
            // 640x480 buffer at 270 becomes 480x640.
            boolean swap = rotation == 90 || rotation == 270;
            frameWidth = swap ? image.getHeight() : image.getWidth();
            frameHeight = swap ? image.getWidth() : image.getHeight();
            byte[] nv21 = ImageProxyConverter.toNv21(image, rotation);
            Bitmap bitmap = ImageProxyConverter.nv21ToBitmap(nv21, frameWidth, frameHeight, 80);
            if (bitmap != null) {
                poseLandmarkerHelper.detectLiveStream(bitmap);
            }
            // Local copy of the volatile field, so that the recording check and addVideoFrame use
            // the same recorder object.
            AudioVideoRecorder videoRecorder = recorder;
            if (videoRecorder != null && videoRecorder.isRecording()) {
                // toNv12 关闭帧
                videoRecorder.addVideoFrame(ImageProxyConverter.toNv12(image, rotation));
            } else {
                // A frame must be closed or CameraX delivers no further frames; during recording
                // toNv12 closes it instead, so each path closes it exactly once.
                image.close();
            }
        } catch (Exception e) {
            LogUtil.log("AiPractiseActivity.analyzeFrame() error:" + e.getMessage());
            image.close();
        }
    }

    /**
     * 识别结果（识别线程）。PoseValidator2 的静态轨迹只在这个线程上更新，所以请求用的关键点也在这里构建。
     */
    @Override
    public void onResults(PoseLandmarkerHelper.ResultBundle resultBundle) {
        // Only the first result bundle and the first detected person are used; a frame with no
        // person clears the overlay and the keypoints.
        PoseLandmarkerResult result = resultBundle.getResults().get(0);
        if (result.landmarks().isEmpty() || result.worldLandmarks().isEmpty()) {
            runOnUiThread(() -> onPose(null, 0, 0, null, false));
            return;
        }
        List<Landmark> normalized = new ArrayList<>();
        // Normalized landmarks are copied into Landmark objects because isPersonFullyVisible takes
        // that type; coordinates stay as fractions of the image.
        for (NormalizedLandmark landmark : result.landmarks().get(0)) {
            normalized.add(Landmark.create(landmark.x(), landmark.y(), landmark.z(),
                    landmark.visibility(), landmark.presence()));
        }
        boolean fullyVisible = PoseValidator2.isPersonFullyVisible(normalized);
        LinkedHashMap<String, ActionGetScoreRequest.Point> points =
                PoseValidator2.buildDetectionResult(result.worldLandmarks().get(0));
        int height = resultBundle.getInputImageHeight();
        int width = resultBundle.getInputImageWidth();
        runOnUiThread(() -> onPose(result, height, width, points, fullyVisible));
    }

    private void onPose(PoseLandmarkerResult result, int imageHeight, int imageWidth,
                        LinkedHashMap<String, ActionGetScoreRequest.Point> points, boolean fullyVisible) {
        // Results can arrive after finish has been called; they are dropped so that no new
        // check-in request starts.
        if (isFinishing()) return;
        if (result == null) {
            overlay_view.clear();
            latestPoints = null;
            return;
        }
        overlay_view.setResults(result, imageHeight, imageWidth, RunningMode.LIVE_STREAM);
        latestPoints = points;
        ViewState state = StateManager.getInstance().getCurrentState();
        // A check-in is sent only while scanning or after a bad check, when the whole body is
        // visible, no request is in flight, no prompt is showing and an interval has passed since
        // the last result. With a 2 s interval and a result at 10.0 s, the next can go at 12.0 s
        // or later.
        if ((state == ViewState.SCANNING || state == ViewState.VALIDATION_BAD) && fullyVisible
                && pendingRequest == REQUEST_NONE && validation_prompt.getVisibility() != View.VISIBLE
                && (lastCheckInMs < 0 || SystemClock.elapsedRealtime() - lastCheckInMs >= detectIntervalMs)) {
            pendingRequest = REQUEST_CHECK_IN;
            aiModel.actionEvaluationClientCheckInScreen(new ActionGetScoreRequest(points, actionDetailInfo.getId()));
        }
    }

    @Override
    public void onError(String error, int errorCode) {
        LogUtil.log("AiPractiseActivity.onError():" + error);
        // A GPU failure rebuilds the landmarker on the CPU delegate on the UI thread; other errors
        // are only logged.
        if (errorCode == PoseLandmarkerHelper.GPU_ERROR) {
            runOnUiThread(() -> {
                poseLandmarkerHelper.setCurrentDelegate(PoseLandmarkerHelper.DELEGATE_CPU);
                poseLandmarkerHelper.clearPoseLandmarker();
                poseLandmarkerHelper.setupPoseLandmarker();
            });
        }
    }

    @Override
    public void onLuminanceUpdate(int avgLuminance, boolean isDark) {
        if (!isDark) return;
        runOnUiThread(() -> {
            ViewState state = StateManager.getInstance().getCurrentState();
            // The dark warning shows only while scanning and only when no prompt is visible, so
            // while the room stays dark it repeats at most once per prompt cycle.
            if ((state == ViewState.SCANNING || state == ViewState.VALIDATION_BAD)
                    && validation_prompt.getVisibility() != View.VISIBLE) {
                showPrompt("光线太暗，请到明亮的地方练习", false);
                speak("光线太暗，请到明亮的地方练习");
            }
        });
    }

    @Override
    public void onActionEvaluationClientCheckInScreenViewSuccess(ActionCheckInScreenInfo info) {
        pendingRequest = REQUEST_NONE;
        // The time is stamped whatever the answer, so even an accepted check-in waits a full
        // interval before another is allowed.
        lastCheckInMs = SystemClock.elapsedRealtime();
        ViewState state = StateManager.getInstance().getCurrentState();
        // A late answer after the state has moved on, for example to the countdown, is ignored so
        // that it cannot send the screen back to VALIDATION_BAD.
        if (info == null || (state != ViewState.SCANNING && state != ViewState.VALIDATION_BAD)) {
            return;
        }
        if (info.isIs_in_screen()) {
            StateManager.getInstance().setState(ViewState.VALIDATION_GOOD);
        } else {
            StateManager.getInstance().setState(ViewState.VALIDATION_BAD);
            String tip = firstTip(info.getTips());
            if (tip == null) tip = "请站到画面中间，露出全身";
            showPrompt(tip, false);
            speak(tip);
        }
    }

    /**
     * 入镜检测失败也回调到这里（AiModel 如此），按在途请求区分。
     */
    @Override
    public void onActionGetScoreViewFailed(String errorMsg) {
        // A failed check-in still starts the interval wait, so requests are not retried on every
        // frame; a failed score only frees the slot.
        if (pendingRequest == REQUEST_CHECK_IN) {
            lastCheckInMs = SystemClock.elapsedRealtime();
        }
        pendingRequest = REQUEST_NONE;
        LogUtil.log("AiPractiseActivity.onActionGetScoreViewFailed():" + errorMsg);
    }

    @Override
    public void onActionGetScoreViewSuccess(ActionGetScoreResponse response) {
        pendingRequest = REQUEST_NONE;
        // Scores that arrive after endPractice are dropped, so the totals sent with end match the
        // totals shown in the dialog.
        if (!practising || response == null || response.getData() == null) {
            return;
        }
        ActionGetScoreResponse.DataBean data = response.getData();
        scoreCount++;
        scoreSum += data.getTotal_score();
        totalScore = Math.round((float) scoreSum / scoreCount);
        total_points_view.setTotalPoints(totalScore);
        for (Map.Entry<String, ActionGetScoreResponse.DataBean.PartDetailsBean> part : data.getPart_details().entrySet()) {
            add(partScoreSums, part.getKey(), part.getValue().getScore());
            Map<String, int[]> angles = angleSums.computeIfAbsent(part.getKey(), k -> new HashMap<>());
            for (Map.Entry<String, ActionGetScoreResponse.DataBean.PartDetailsBean.AnglesDetailBean> angle
                    : part.getValue().getAngles_detail().entrySet()) {
                add(angles, angle.getKey(), angle.getValue().getActual());
            }
        }
        int score = data.getTotal_score();
        // Level thresholds: 95 gives 3, 85 gives 2, 60 gives 1, 59 gives 0.
        int level = score >= 90 ? 3 : score >= 80 ? 2 : score >= 60 ? 1 : 0;
        // This relies on PRACTICE_LEVEL_0 to _3 having consecutive ordinals in ViewState;
        // reordering the enum would map scores to the wrong states.
        StateManager.getInstance().setState(ViewState.values()[ViewState.PRACTICE_LEVEL_0.ordinal() + level]);
        String tip = firstTip(data.getAudio_tips());
        // A score tip does not replace a half-time or last-10-seconds prompt that is still
        // showing.
        if (tip != null && !validation_prompt.isShowHalfTimeOrLast10sPrompt()) {
            showPrompt(tip, false);
            speak(tip);
        }
    }

    /**
     * Creates the {sum, count} pair on first use, so every stored entry has a count of at least 1,
     * and averages never divides by zero.
     */
    private static void add(Map<String, int[]> sums, String key, int value) {
        int[] sum = sums.computeIfAbsent(key, k -> new int[2]);
        sum[0] += value;
        sum[1]++;
    }

    @Override
    public void onStateChanged(ViewState state) {
        switch (state) {
            case SCAN_INITIAL:
            case SCANNING:
                scanner_view.setVisibility(View.VISIBLE);
                break;
            case VALIDATION_GOOD:
                scanner_view.setVisibility(View.GONE);
                showPrompt("识别成功，准备开始", true);
                speak("识别成功，准备开始");
                break;
            case START_PRACTISE_PENDING:
                startPending();
                break;
            case PRACTICE_START:
                startPractice();
                break;
            case PRACTICE_LEVEL_0:
            case PRACTICE_LEVEL_1:
            case PRACTICE_LEVEL_2:
            case PRACTICE_LEVEL_3:
                // The ordinal offset picks 0, 1, 3 or 5 candy for levels 0 to 3; level 0 adds
                // nothing and shows no animation.
                int candy = CANDY_OF_LEVEL[state.ordinal() - ViewState.PRACTICE_LEVEL_0.ordinal()];
                if (candy > 0) {
                    totalCandy += candy;
                    candy_view.startAnimation(1, candy);
                }
                break;
            case PRACTICE_END:
                endPractice();
                break;
            default:
                break;
        }
    }

    private void startPending() {
        scanner_view.setVisibility(View.GONE);
        lastSpokenSecond = -1;
        pending_view.setTitle(actionDetailInfo.getName());
        pending_view.setImage(actionDetailInfo.getCover());
        // A non-empty new_duration is shown in preference to duration.
        pending_view.setDuration(TextUtils.isEmpty(actionDetailInfo.getNew_duration())
                ? actionDetailInfo.getDuration() : actionDetailInfo.getNew_duration());
        pending_view.setVisibility(View.VISIBLE);
        pending_view.startAnimation();
    }

    private void startPractice() {
        // All per-run timing and prompt flags are reset here, because rePlay returns to scanning
        // and reaches this method again.
        practising = true;
        paused = false;
        pausedMs = 0;
        halfTimePrompted = false;
        last10sPrompted = false;
        startTimeMs = System.currentTimeMillis();
        startRealtime = SystemClock.elapsedRealtime();
        countdown_view.setVisibility(View.VISIBLE);
        // custom_practice_duration is in seconds; the countdown view takes milliseconds.
        countdown_view.startTimer(actionDetailInfo.getCustom_practice_duration() * 1000L, this);
        startRecording();
        // The first score request goes one interval after the start, not at once.
        mainHandler.postDelayed(scoreRunnable, detectIntervalMs);
    }

    private void startRecording() {
        // Recording happens when either openRecord is set or the upload preference is true (its
        // default), so recording is off only when both say no.
        if (!openRecord && !SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_APP_UPLOAD_VIDEO_RECORD, true)) {
            return;
        }
        AudioVideoRecorder videoRecorder = new AudioVideoRecorder(frameWidth, frameHeight, 30, 0, this);
        try {
            videoRecorder.prepare(recordPath);
            videoRecorder.startRecording();
            // The field is set only after startRecording succeeds, so analyzeFrame never feeds
            // frames to a recorder that failed to start.
            recorder = videoRecorder;
        } catch (Exception e) {
            // 没有可用的编码器等：不录制，结束时上传链路回报录制异常
            LogUtil.log("AiPractiseActivity.startRecording() error:" + e.getMessage());
        }
    }

    private final Runnable scoreRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable always reschedules itself until endPractice or onPause removes it; a
            // tick with a request in flight or no keypoints sends nothing.
            if (pendingRequest == REQUEST_NONE && latestPoints != null) {
                pendingRequest = REQUEST_SCORE;
                aiModel.getScore(new ActionGetScoreRequest(latestPoints, actionDetailInfo.getId()));
            }
            mainHandler.postDelayed(this, detectIntervalMs);
        }
    };

    @Override
    public void onTick(long millisUntilFinished) {
        long total = countdown_view.getTotalDuration();
        // For a 60 s countdown the half-time prompt fires at 30 s remaining and the last-10 prompt
        // at 10 s. The else-if allows at most one prompt per tick, and countdowns of 20 s or less
        // get no last-10 prompt.
        if (!halfTimePrompted && millisUntilFinished <= total / 2) {
            halfTimePrompted = true;
            showPrompt(getString(R.string.half_time_prompt), false);
            speak(getString(R.string.half_time_prompt));
        } else if (!last10sPrompted && total > 20_000 && millisUntilFinished <= 10_000) {
            last10sPrompted = true;
            showPrompt(getString(R.string.final_10s_prompt), false);
            speak(getString(R.string.final_10s_prompt));
        }
    }

    @Override
    public void onCountdownFinished() {
        StateManager.getInstance().setState(ViewState.PRACTICE_END);
    }

    /**
     * 停止评分与录制（录制停止会阻塞，放到后台线程），然后显示完成弹框并请求 unique_id。
     */
    private void endPractice() {
        // PRACTICE_END can be set again by the countdown or state churn; the flag makes the stop,
        // duration and submission happen once.
        if (!practising) return;
        practising = false;
        mainHandler.removeCallbacks(scoreRunnable);
        // Pauses are left out of the duration: 75 s elapsed with 15 s paused gives 60 s.
        practiceDurationSec = (int) ((SystemClock.elapsedRealtime() - startRealtime - pausedMs) / 1000);
        AudioVideoRecorder videoRecorder = recorder;
        // The field is cleared before stopping, so the analysis thread stops adding frames to a
        // recorder that is shutting down.
        recorder = null;
        if (videoRecorder == null) {
            showCompletion();
        } else {
            // stopRecording blocks, so it runs on the shared executor. The dialog and the
            // unique_id request follow only after the file has been finished.
            ContextHolder.executorService.execute(() -> {
                videoRecorder.stopRecording();
                runOnUiThread(this::showCompletion);
            });
        }
    }

    private void showCompletion() {
        if (isFinishing() || isDestroyed()) return;
        completionDialog = new TrainingCompletionDialog(this, totalScore, DateUtils.secondsToMMSS(practiceDurationSec),
                totalCandy, "再练一次", topicId);
        completionDialog.setOnReportClickListener(this);
        completionDialog.show(getSupportFragmentManager(), "training_completion");
        // Set before the unique_id request, so rePlay is blocked from here until end succeeds or
        // something fails.
        submitting = true;
        // A topic (contest) uses getUniqueId; ordinary practice uses copyFileSuccessGetUniqueId.
        // Each path leads to its own unique_id success callback.
        if (topicId > 0) {
            aiModel.getUniqueId(actionDetailInfo.getId(), actionDetailInfo.getTask_id(), topicId, true);
        } else {
            aiModel.copyFileSuccessGetUniqueId(actionDetailInfo.getId(), actionDetailInfo.getTask_id(), topicId, true);
        }
    }

    @Override
    public void onActionGetUniqueIdSuccess(int uniqueId) {
        sendVideo(uniqueId);
    }

    @Override
    public void onNormalGetUniqueIdSuccess(int uniqueId) {
        sendVideo(uniqueId);
    }

    /**
     * 路径总是非空：没有录到的文件由上传链路回报录制异常，end 照样提交。
     */
    private void sendVideo(int id) {
        // Stored as a String because the upload events carry the id as a String and are matched
        // against it with equals.
        uniqueId = String.valueOf(id);
        EventBus.getDefault().post(new SendVideoEvent(recordPath, uniqueId, topicId));
    }

    @Override
    public void onActionGetUniqueIdError() {
        // Clears submitting so the user can start again after the unique_id request fails; no end
        // is sent for that practice.
        cancelProgress();
        ToastUtils.showText("练习提交失败，请稍后重试");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(NormalCompleteVideoEvent event) {
        onVideoUploaded(event.getUniqueId(), event.getFilePath());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(CompleteVideoEvent event) {
        onVideoUploaded(event.getUniqueId(), event.getFilePath());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(NormalQiNiuFileFailEvent event) {
        onVideoUploadFailed(event.getUniqueId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(QiNiuFileStateEvent event) {
        onVideoUploadFailed(event.getUniqueId());
    }

    /**
     * 其他回放（重传旧文件）的事件不属于本次练习，按 uniqueId 过滤。
     */
    private void onVideoUploaded(String id, String videoUrl) {
        // Events for another upload, events before a unique_id exists, and repeats after end was
        // requested are all ignored.
        if (uniqueId == null || !uniqueId.equals(id) || endRequested) {
            return;
        }
        endRequested = true;
        // Each part's angles are averaged separately, giving a map like {arm: {elbow: 150}} in
        // which each number is the mean of the actual values for that angle.
        HashMap<String, Map<String, Integer>> keypoints = new HashMap<>();
        for (Map.Entry<String, Map<String, int[]>> part : angleSums.entrySet()) {
            keypoints.put(part.getKey(), averages(part.getValue()));
        }
        aiModel.actionEvaluationEnd(actionDetailInfo.getId(), actionDetailInfo.getTask_id(), Integer.parseInt(uniqueId),
                keypoints, totalScore, totalCandy, averages(partScoreSums), videoUrl, practiceDurationSec,
                actionDetailInfo.getVideo_total_duration(), startTimeMs, actionDetailInfo.getMove_type(), topicId,
                eventId, clockInTime);
    }

    private static Map<String, Integer> averages(Map<String, int[]> sums) {
        Map<String, Integer> result = new HashMap<>();
        for (Map.Entry<String, int[]> entry : sums.entrySet()) {
            // The float division is rounded: a sum of 171 over 2 samples gives 85.5, which rounds
            // to 86.
            result.put(entry.getKey(), Math.round((float) entry.getValue()[0] / entry.getValue()[1]));
        }
        return result;
    }

    private void onVideoUploadFailed(String id) {
        if (uniqueId == null || !uniqueId.equals(id) || endRequested) {
            return;
        }
        if (!uploadRetried) {
            uploadRetried = true;
            // The retry re-posts the same recordPath with the replay event that matches the
            // practice type; a second failure falls through to submitting without video.
            EventBus.getDefault().post(topicId > 0 ? new QiNiuFileReplayStateEvent(recordPath, topicId)
                    : new NormalQiNiuFileReplayStateEvent(recordPath, topicId));
        } else {
            ToastUtils.showText("回放视频上传失败");
            // 用录制异常的标记：AiModel 提交空地址，标记唯一，不被已提交列表拦下
            onVideoUploaded(id, "视频录制异常" + System.currentTimeMillis());
        }
    }

    @Override
    public void onActionEvaluationEndSuccess(ActionEvaluationEndInfo info) {
        submitting = false;
        // A null result still counts as success: practiceId becomes "" and the homework id is
        // saved as "".
        practiceId = info == null ? "" : info.getPractice_id();
        // Either a homework task id or an apix task id marks the practice as homework, but only
        // the apix case goes to the Flutter completion page.
        boolean homework = homeworkTaskId != 0 || !TextUtils.isEmpty(apixTaskId);
        if (homework) {
            SharedPreferencesUtil.saveStringData("latest_homework_practice_id", practiceId);
        }
        EventBus.getDefault().post(new PractiseFinishedEvent());
        // The Flutter page is opened before this activity finishes, with this activity as the CC
        // context, so no NEW_TASK flag is added.
        if (!TextUtils.isEmpty(apixTaskId)) {
            showTrainingCompletionPage();
            if (completionDialog != null) completionDialog.dismiss();
            finish();
        } else if (completionDialog != null && completionDialog.getDialog() != null) {
            // Progress is set only when the dialog is still showing, since getDialog is null once
            // it has been dismissed.
            completionDialog.setProgress(100);
        }
    }

    @Override
    public void onActionEvaluationEndFailed(String errorMsg) {
        cancelProgress();
        ToastUtils.showText(TextUtils.isEmpty(errorMsg) ? "练习提交失败，请稍后重试" : errorMsg);
    }

    /**
     * Clears submitting on every failure path, so a failed submission never leaves rePlay blocked.
     */
    private void cancelProgress() {
        submitting = false;
        if (completionDialog != null && completionDialog.getDialog() != null) {
            completionDialog.cancelProgress();
        }
    }

    /**
     * 作业的训练完成页（Flutter "/training-completion"）。
     */
    private void showTrainingCompletionPage() {
        // These params are copied into the Flutter page's extras by AppComponent. Only String,
        // Integer and Boolean values get through, so every value here has one of those types.
        CC.obtainBuilder(AppComponentRoute.COMPONENT_NAME)
                .setContext(this)
                .setActionName(AppComponentRoute.ACTION_SHOW_FLUTTER_FEATURE)
                .addParam(AppComponentRoute.KEY_INITIAL_ROUTE, "/training-completion")
                .addParam(AppComponentRoute.KEY_RECORD_PATH, recordPath)
                .addParam(AppComponentRoute.KEY_DURATION, practiceDurationSec)
                .addParam(AppComponentRoute.KEY_ACTION_ID, actionDetailInfo.getId())
                .addParam(AppComponentRoute.KEY_ACTION_NAME, actionDetailInfo.getName())
                .addParam(AppComponentRoute.KEY_APIX_TASK_ID, apixTaskId)
                .addParam(AppComponentRoute.KEY_PREVIOUS_SCORES, previousScores)
                .addParam(AppComponentRoute.KEY_PRACTICE_ID, practiceId)
                .addParam(AppComponentRoute.KEY_CONTINUE_IMPROVE, continueImprove)
                .addParam(AppComponentRoute.KEY_HOMEWORK_ID, homeworkTaskId)
                .addParam(AppComponentRoute.KEY_LOLLIPOP_COUNT, totalCandy)
                .addParam(AppComponentRoute.KEY_SCORE, totalScore)
                .build()
                .call();
    }

    @Override
    public void onGenerateReportRequested() {
    }

    @Override
    public void viewReport() {
        // The report page receives the practice id from end together with the local recording
        // path.
        Intent intent = new Intent(this, PracticeReportActivity.class);
        intent.putExtra("practice_id", practiceId);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("savedRecordingLocalPath", recordPath);
        startActivity(intent);
        completionDialog.dismiss();
        finish();
    }

    /**
     * 再练一次：清空本次成绩，回到扫描。
     */
    @Override
    public void rePlay() {
        // A replay is refused from the unique_id request until end has succeeded or failed, so the
        // current practice is not left unsubmitted.
        if (submitting) {
            ToastUtils.showText("正在提交练习，请稍候");
            return;
        }
        completionDialog.dismiss();
        completionDialog = null;
        scoreCount = 0;
        scoreSum = 0;
        totalScore = 0;
        totalCandy = 0;
        partScoreSums.clear();
        angleSums.clear();
        uniqueId = null;
        endRequested = false;
        uploadRetried = false;
        practiceId = null;
        pendingRequest = REQUEST_NONE;
        lastCheckInMs = -1;
        // Each replay gets a new time-stamped file, so the new recording does not overwrite the
        // file still being uploaded.
        recordPath = newRecordPath();
        total_points_view.setTotalPoints(0);
        countdown_view.setVisibility(View.GONE);
        candy_view.clearCandies();
        // Repeats the state order from onCreate, so the scanner becomes visible and check-ins can
        // begin again.
        StateManager.getInstance().setState(ViewState.SCAN_INITIAL);
        StateManager.getInstance().setState(ViewState.SCANNING);
    }

    /**
     * 提示还在显示（含退出动画）时只换文字，不重新 show：退出动画中再 show 会让提示之后再也显示不出来。
     */
    private void showPrompt(String text, boolean showImage) {
        validation_prompt.setText(text);
        validation_prompt.setImageVisibility(showImage ? View.VISIBLE : View.GONE);
        if (validation_prompt.getVisibility() != View.VISIBLE) {
            validation_prompt.show(true);
        }
    }

    private void speak(String text) {
        SpeechServer.getInstance().startSpeaking(text, new SsynthesizerListenerWatcher());
    }

    /**
     * Returns the first non-empty value across all maps in list order, or null if there is none;
     * the key names are not looked at.
     */
    private static String firstTip(List<HashMap<String, String>> tips) {
        if (tips == null) return null;
        for (HashMap<String, String> tip : tips) {
            for (String text : tip.values()) {
                if (!TextUtils.isEmpty(text)) return text;
            }
        }
        return null;
    }

    /**
     * "full" is checked before "heavy", and anything else, including the empty default, gives
     * LITE: "pose_landmarker_full" maps to FULL.
     */
    private static int modelOf(String model) {
        String name = model.toLowerCase();
        if (name.contains("full")) return PoseLandmarkerHelper.MODEL_POSE_LANDMARKER_FULL;
        if (name.contains("heavy")) return PoseLandmarkerHelper.MODEL_POSE_LANDMARKER_HEAVY;
        return PoseLandmarkerHelper.MODEL_POSE_LANDMARKER_LITE;
    }

    private String newRecordPath() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // getExternalFilesDir returns null when external storage is unavailable, so internal files
        // are used instead.
        if (dir == null) dir = getFilesDir();
        return new File(dir, "practice_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause always closes the landmarker, so it is rebuilt here before frames are fed to it
        // again.
        if (poseLandmarkerHelper.isClosed()) {
            poseLandmarkerHelper.setupPoseLandmarker();
        }
        if (practising && paused) {
            paused = false;
            // The length of this pause is added to pausedMs before the timer, the recording and
            // the score loop resume together.
            pausedMs += SystemClock.elapsedRealtime() - pauseStartMs;
            countdown_view.resumeTimer();
            AudioVideoRecorder videoRecorder = recorder;
            if (videoRecorder != null) videoRecorder.resumeRecording();
            mainHandler.postDelayed(scoreRunnable, detectIntervalMs);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing only takes effect during an active, unpaused practice. Speech stops and the
        // landmarker is closed on every pause.
        if (practising && !paused) {
            paused = true;
            pauseStartMs = SystemClock.elapsedRealtime();
            countdown_view.pauseTimer();
            AudioVideoRecorder videoRecorder = recorder;
            if (videoRecorder != null) videoRecorder.pauseRecording();
            mainHandler.removeCallbacks(scoreRunnable);
        }
        SpeechServer.getInstance().stopSpeaking();
        poseLandmarkerHelper.clearPoseLandmarker();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here means that upload or unique_id results arriving after destroy no
        // longer reach this activity.
        EventBus.getDefault().unregister(this);
        StateManager.getInstance().removeObserver(this);
        mainHandler.removeCallbacksAndMessages(null);
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        analysisExecutor.shutdown();
        AudioVideoRecorder videoRecorder = recorder;
        recorder = null;
        if (videoRecorder != null) {
            // A recording still running when the activity is destroyed is stopped on the
            // background executor, so its file is finished without blocking the UI thread.
            ContextHolder.executorService.execute(videoRecorder::stopRecording);
        }
        poseLandmarkerHelper.clearPoseLandmarker();
        if (completionDialog != null) {
            completionDialog.dismiss();
        }
    }
}
