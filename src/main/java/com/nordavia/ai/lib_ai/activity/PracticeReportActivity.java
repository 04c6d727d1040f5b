/*
 * Fetches a practice report for the practice id passed in the launching Intent and renders it. The
 * screen shows score and summary fields, a per-body-part list, a polar radar chart and an optional
 * replay video. onCreate reads the extras, binds the views and click handlers, then asks AiModel
 * for the report. AiModel answers through onActionGetNewReportSuccess or
 * onActionGetNewReportFailed, which fill the content or show the empty state. The video player is
 * configured only once a report with a replay URL arrives, and the lifecycle callbacks pause,
 * resume and release it. When topicId is positive, the back and continue actions route through a
 * component call to the game screen.
 */
package com.nordavia.ai.lib_ai.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.billy.cc.core.component.CC;
import com.nordavia.ai.lib_ai.R;
import com.nordavia.ai.lib_ai.adapter.BodyPartAdapter;
import com.nordavia.ai.lib_ai.view.EmptyStateLayout;
import com.nordavia.ai.lib_ai.view.PracticeReportLevelTextView;
import com.nordavia.ai.lib_commin_ui.base.BaseActivity;
import com.nordavia.ai.lib_common_utils.LogUtil;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_network.bean.ActionGetNewReport;
import com.nordavia.ai.lib_network.interfacee.AiDataContract;
import com.nordavia.ai.lib_network.model.AiModel;
import com.nordavia.ai.lib_network.utils.DateUtils;
import com.nordavia.ai.lib_video.gsyvideoplayer.SmallVideoView;
import com.github.AAChartModel.AAChartCore.AAChartCreator.AAChartModel;
import com.github.AAChartModel.AAChartCore.AAChartCreator.AAChartView;
import com.github.AAChartModel.AAChartCore.AAChartCreator.AASeriesElement;
import com.github.AAChartModel.AAChartCore.AAOptionsModel.AALabels;
import com.github.AAChartModel.AAChartCore.AAOptionsModel.AAOptions;
import com.github.AAChartModel.AAChartCore.AAOptionsModel.AAPane;
import com.github.AAChartModel.AAChartCore.AAOptionsModel.AAPlotBandsElement;
import com.github.AAChartModel.AAChartCore.AATools.AAColor;
import com.github.AAChartModel.AAChartCore.AATools.AAGradientColor;
import com.github.AAChartModel.AAChartCore.AATools.AALinearGradientDirection;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the report callback target for AiModel and as the single click listener for the back,
 * play, share and continue views.
 */
public class PracticeReportActivity extends BaseActivity implements AiDataContract.ActionGetNewReportView, View.OnClickListener {
    // Video related variables
    protected OrientationUtils orientationUtils;
    /**
     * Set to true in the player's onPrepared callback; onDestroy releases the current player only
     * when it is set, and rotation handling requires it.
     */
    private boolean isPlay;
    /**
     * Mirrors the activity lifecycle: true after onPause, false after onResume, so rotation is
     * forwarded to the player only while the screen is in the foreground.
     */
    private boolean isPause;
    // UI Components
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_practice_name;
    private PracticeReportLevelTextView tv_level;
    private TextView tv_reward_number;
    private TextView tv_practice_duration;
    private TextView tv_score;
    private TextView tv_model_evaluation;
    private ImageView iv_play;
    private SmallVideoView videoView;
    private AAChartView heatmap;
    private RecyclerView rv_report_list;
    private TextView tv_base_report_title;
    private LinearLayout lay_record;
    private TextView tv_report_time;
    private EmptyStateLayout ll_empty;
    private LinearLayout ll_video_section;
    private LinearLayout fl_no_video;
    private CardView fl_video;
    private TextView tv_video_title;
    private Button btn_share;
    private Button btn_continue_practice;

    // Data
    private String practiceId;
    private String savedRecordingLocalPath;
    private AiModel aiModel;
    private TextView tv_candy_number;
    private TextView tv_time;
    private TextView tv_play_tag;
    /**
     * Defaults to 0 when the extra is absent; a positive value changes the continue button text
     * and makes back, continue and back-press call backToAiGameActivity.
     */
    private int topicId;

    /**
     * Copied from the replay type in setupVideoPlayer; type 1 is the portrait case, for which
     * showFull skips the forced landscape rotation.
     */
    private int mVideoType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_report);
        initVariables();
        initViews();
        initListeners();
        // Must run last: it needs aiModel from initVariables and rv_report_list from initViews.
        loadData();
    }

    private void loadData() {
        // Paired with closeLoading in both the success and the failure callback, so the loading
        // state ends whichever way the request finishes.
        showLoading(getString(R.string.txt_loading));
        // A missing "practice_id" extra leaves practiceId null, and it is passed on unchanged; the
        // result comes back through the ActionGetNewReportView methods below.
        aiModel.getTaskNewReport(practiceId);
        rv_report_list.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initVariables() {
        Intent intent = getIntent();
        practiceId = intent.getStringExtra("practice_id");
        savedRecordingLocalPath = intent.getStringExtra("savedRecordingLocalPath");
        topicId = intent.getIntExtra("topic_id", 0);
        // This activity is the only non-null constructor argument and implements the report view
        // interface whose callbacks deliver the result here.
        aiModel = new AiModel(null, null, null, null, null, null, null, this, null, null);

    }

    private void initViews() {
        // Initialize basic UI components
        iv_back = findViewById(R.id.iv_back);
        tv_practice_name = findViewById(R.id.tv_practice_name);
        tv_level = findViewById(R.id.tv_level);
        tv_reward_number = findViewById(R.id.tv_reward_number);
        tv_practice_duration = findViewById(R.id.tv_practice_duration);
        tv_score = findViewById(R.id.tv_score);
        tv_model_evaluation = findViewById(R.id.tv_model_evaluation);

        // Initialize video related components
        iv_play = findViewById(R.id.iv_play);
        videoView = findViewById(R.id.videoView);
        // Hidden until the play overlay is tapped; onClick shows it again after playback starts.
        videoView.getFullscreenButton().setVisibility(View.GONE);

        // Created disabled, so the device sensor does not rotate the screen; showFull rotates
        // explicitly through resolveByClick instead.
        orientationUtils = new OrientationUtils(this, videoView, null);
        orientationUtils.setEnable(false);
        // Initialize other components
        heatmap = findViewById(R.id.heatmap);
        rv_report_list = findViewById(R.id.rv_report_list);
        tv_report_time = findViewById(R.id.tv_report_time);  // 添加分析时间初始化
        tv_title = findViewById(R.id.tv_title);
        tv_base_report_title = findViewById(R.id.tv_base_report_title);
        lay_record = findViewById(R.id.lay_record);
        ll_empty = findViewById(R.id.ll_empty);
        ll_video_section = findViewById(R.id.ll_video_section);
        fl_no_video = findViewById(R.id.fl_no_video);  // 添加无视频布局初始化
        fl_video = findViewById(R.id.fl_video);

        tv_video_title = findViewById(R.id.tv_video_title);
        btn_share = findViewById(R.id.btn_share);
        btn_continue_practice = findViewById(R.id.btn_continue_practice);
        // With a topic, the app-store-checking flag (false by default) selects between the two
        // game labels: false gives txt_continue_ai_game, true gives txt_continue_ai_game2. Without
        // a topic, the plain continue-practice label is used.
        btn_continue_practice.setText(topicId > 0 ? (!SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING, false) ? R.string.txt_continue_ai_game : R.string.txt_continue_ai_game2) : R.string.txt_continue_practice);
        tv_candy_number = findViewById(R.id.tv_candy_number);
        tv_time = findViewById(R.id.tv_time);
        tv_play_tag = findViewById(R.id.tv_play_tag);
    }


    /**
     * A blank or whitespace-only message is replaced with a fixed fallback text. The record layout
     * becomes INVISIBLE, keeping its space, while the video section is removed with GONE.
     */
    private void showEmptyView(String msg) {
        ll_empty.setVisibility(View.VISIBLE);
        ll_empty.setEmptyText(TextUtils.isEmpty(msg.trim()) ? "网络错误" : msg);
        lay_record.setVisibility(View.INVISIBLE);
        ll_video_section.setVisibility(View.GONE);
    }

    /**
     * Restores only the empty view and the record layout; the video section's visibility is left
     * as it is.
     */
    private void showContentView() {
        ll_empty.setVisibility(View.GONE);
        lay_record.setVisibility(View.VISIBLE);
    }


    private void initListeners() {
        iv_back.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        btn_continue_practice.setOnClickListener(this);

    }

    /**
     * Returns without touching the player when there is no replay or no cover video URL, so the
     * player is set up only in the case where onActionGetNewReportSuccess shows fl_video.
     */
    private void setupVideoPlayer(ActionGetNewReport.PracticeReplayBean practiceReplay) {
        if (practiceReplay == null || TextUtils.isEmpty(practiceReplay.getCover_video())) {
            return;
        }
        // Stops any earlier player before the new URL is attached, so two players cannot play at
        // once.
        GSYVideoManager.releaseAllVideos();
        videoView.setUp(practiceReplay.getCover_video(), true, "");

        //增加全屏监听
        videoView.getFullscreenButton().setOnClickListener(v -> showFull());

        //增加封面
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Stored for showFull, which needs the orientation of the video after setup has finished.
        mVideoType = practiceReplay.getType();
        if (practiceReplay.getType() == 1) {
            //竖屏
            imageView.setImageResource(R.drawable.bg_video_port);
        } else {
            //横屏
            imageView.setImageResource(R.drawable.bg_video_width);
        }

        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
        // The builder is applied to videoView by build(). Touch gestures work only in fullscreen,
        // auto-rotation and landscape lock are off, and the thumbnail chosen above covers the
        // player until playback starts.
        gsyVideoOption.setThumbImageView(imageView)
                .setUrl(practiceReplay.getCover_video())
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
                        // isPlay stays false when orientationUtils is missing, which also keeps
                        // onDestroy from releasing the player and stops rotation from being
                        // forwarded.
                        if (orientationUtils == null) {
                            LogUtil.log("ActionDetailActivity. initVideo() or initVideoBuilderMode() first");
                            return;
                        }
                        isPlay = true;
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        // Returns the screen to portrait after fullscreen ends, undoing the
                        // rotation showFull may have applied.
                        super.onQuitFullscreen(url, objects);
                        if (orientationUtils != null) {
                            orientationUtils.backToProtVideo();
                        }
                    }
                }).build(videoView);
    }

    /**
     * 构建雷达图表
     * 
     * @param partsBeans 身体部位评分数据
     */
    private void setupRadarChart(List<ActionGetNewReport.PartsBean> partsBeans) {
        // An empty or null list leaves the chart as it is. A score that is null or not numeric
        // makes parseFloat throw; the exception is logged and no chart is drawn. For example, part
        // ("Arm", "85.5") yields category "Arm" and score 85.5f.
        if (partsBeans == null || partsBeans.isEmpty()) {
            return;
        }
        try {
            List<String> categories = new ArrayList<>();
            List<Float> scores = new ArrayList<>();
            for (ActionGetNewReport.PartsBean part : partsBeans) {
                categories.add(part.getName());
                float score = Float.parseFloat(part.getScore());
                scores.add(score);
            }
            heatmap.aa_drawChartWithChartOptions(configureTriangleRadarChart(categories, scores));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("PracticeReportActivity.setupRadarChart error: " + e.getMessage());
        }
    }


    /**
     * Expects categories and scores of equal, non-zero length, because the formatter reads
     * categories.get(0). Each label is "name|score" with the score truncated by intValue: "Arm"
     * with 85.5 becomes "Arm|85", which the formatter splits back apart.
     */
    private AAOptions configureTriangleRadarChart(List<String> categories, List<Float> scores) {
        // 准备分类标签（用于显示在图表上）
        String[] enhancedCategories = new String[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            enhancedCategories[i] = categories.get(i) + "|" + scores.get(i).intValue();
        }

        //创建数据系列元素
        AASeriesElement element1 = new AASeriesElement()
                .type("line")
                .color(AAGradientColor.linearGradient(AALinearGradientDirection.ToTopRight, "rgba(123, 97, 255, 1)", "rgba(192, 142, 162, 0.7)"))
                .lineWidth(6f)
                .data(scores.toArray());
        // polar(true) turns the area chart into a radar, and yAxisMax fixes the radius at 100 so
        // scores read on a 0–100 scale whatever their spread.
        AAChartModel chartModel = new AAChartModel()
                .chartType("area")
                .margin(new Number[]{0, 50, 0, 50})
                .backgroundColor(AAColor.White)
                .markerRadius(0f)
                .yAxisMax(100f)
                .polar(true)
                .legendEnabled(false)
                .tooltipEnabled(false)
                .xAxisGridLineWidth(1f)
                .yAxisGridLineWidth(1f)
                .dataLabelsEnabled(false)
                .series(new AASeriesElement[]{
                        element1
                });
        AAOptions options = chartModel.aa_toAAOptions();
        // The formatter splits each label on "|" to get the name and the score. It reads
        // categories.get(0), and get(3) only when there are at least four parts. The first
        // category gets extra bottom margin and the fourth, if present, gets extra top margin.
        String jsFormatter = "function() {     let str = this.value.toString();\n    var arr = str.split(\"|\");\n    var bottom = 0;\n    var topMargin = 0;\n    if (arr[0] === \"" + categories.get(0) + "\") {\n        bottom = 25;\n    }\n    else if (" + (categories.size() > 3 ? "arr[0] === \"" + categories.get(3) + "\"" : "false") + ") {\n        topMargin = 20;\n    }\n    return '<div style=text-align:center;margin-top:'+topMargin+'pt;>' +\n        '<div style=\\\"font-size:10pt;color:#333333;\\\">' + arr[0] + '</div>' +\n        '<div style=color:#FF6B00;background:#FF6B0012;border-radius:10pt;width:40pt;height:20pt;text-align:center;line-height:20pt;font-weight:medium;font-size:10pt;padding-left:2pt;padding-right:2pt;margin-bottom:'+bottom+'pt;margin-top:4pt;>' + arr[1] + '分</div>' +\n    '</div>';\n }";
        options.xAxis
                .tickInterval(1f)
                .lineWidth(0f)
                .lineColor(AAColor.rgbaColor(239, 229, 254, 1f))
                .gridLineColor(AAColor.rgbaColor(223, 229, 254, 1f))
                .gridLineDashStyle("Solid")
                .tickmarkPlacement("on")
                .categories(enhancedCategories)  // 使用包含分数的类别名称
                .labels(new AALabels()
                        .useHTML(true)
                        .formatter(jsFormatter)
                );
        // Polygon interpolation gives straight-edged rings at the five fixed tick positions, every
        // 20 points, with their labels hidden.
        options.yAxis
                .gridLineInterpolation("polygon")
                .lineWidth(0f)
                .tickLength(10f)
                .gridLineColor(AAColor.rgbaColor(223, 229, 254, 1f))
                .gridLineDashStyle("ShortDash")
                .tickColor(AAColor.Clear)
                .tickPositions(new Number[]{0, 20, 40, 60, 80, 100})
                .labels(new AALabels()
                        .enabled(false)
                );
        // Rotates the first axis back by half of 360/n degrees. With 3 parts the axes sit at -60,
        // 60 and 180 degrees, so the third part points straight down. With 4 parts they sit at
        // -45, 45, 135 and 225.
        options.pane = new AAPane()
                .startAngle((float) -180 / categories.size());
        options.chart.zoomType = "xy";
        // The first band fills the whole 0–100 radius with a pale background. The second, only 0.1
        // wide at the rim, draws a bordered outer ring.
        AAPlotBandsElement[] plotBandsElements = new AAPlotBandsElement[]{
                new AAPlotBandsElement()
                        .from(0)
                        .to(100)
                        .color(AAColor.rgbaColor(243, 243, 250, 1f))
                ,
                new AAPlotBandsElement()
                        .from(99.9f)
                        .to(100)
                        .color(AAColor.rgbaColor(223, 229, 254, 1f))
                        .borderWidth(2f)
                        .borderColor(AAColor.rgbaColor(223, 229, 254, 1f))
        };
        options.yAxis.plotBands = plotBandsElements;

        return options;
    }

    /**
     * Rotates to landscape only when the screen is not already landscape (getIsLand() != 1) and
     * the video is not the portrait type; after that, fullscreen opens in every case.
     */
    public void showFull() {
        if (orientationUtils.getIsLand() != 1 && mVideoType != 1) {
            //直接横屏
            orientationUtils.resolveByClick();
        }

        videoView.startWindowFullscreen(this, true, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acts on getCurrentPlayer(), which may be the fullscreen player rather than the inline
        // videoView.
        videoView.getCurrentPlayer().onVideoResume();
        if (orientationUtils != null) {
            orientationUtils.setIsPause(false);
        }
        isPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.getCurrentPlayer().onVideoPause();
        if (orientationUtils != null) {
            orientationUtils.setIsPause(true);
        }
        isPause = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases all players, then the current player if playback was ever prepared, and finally
        // the orientation listener.
        GSYVideoManager.releaseAllVideos();
        if (isPlay) {
            videoView.getCurrentPlayer().release();
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //如果旋转了就全屏
        if (isPlay && !isPause) {
            videoView.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }
    }

    @Override
    public void onClick(View v) {
        // With a topic, the game screen is requested first and this activity still finishes.
        if (v.getId() == R.id.iv_back) {
            if (topicId > 0) {
                backToAiGameActivity();
            }
            finish();
        } else if (v.getId() == R.id.iv_play) {
            // Starts playback and swaps the play overlay and tag for the fullscreen button, which
            // initViews had hidden.
            videoView.startPlayLogic();
            videoView.getFullscreenButton().setVisibility(View.VISIBLE);
            iv_play.setVisibility(View.GONE);
            tv_play_tag.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btn_share) {
            // Sends a component call with no parameters; what it opens is decided by the handler
            // of that action.
            CC.obtainBuilder("AppComponent")
                    .setActionName("showRecommendFriendWebViewActivity")
                    .build()
                    .call();
        } else if (v.getId() == R.id.btn_continue_practice) {
            // Same path as the back icon: route to the game screen when there is a topic, then
            // finish.
            if (topicId > 0) {
                backToAiGameActivity();
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // With a topic, this neither calls super nor finish; the only action taken is the
        // component call.
        if (topicId > 0) {
            backToAiGameActivity();
            return;
        }
        super.onBackPressed();
    }

    /**
     * The combined Intent flags travel as the "flags" parameter of the component call; how they
     * are used is up to the handler of that action.
     */
    private void backToAiGameActivity() {
        CC.obtainBuilder("AppComponent")
                .setActionName("backToAiGameActivity")
                .addParam("flags", Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .build()
                .call();
    }

    @Override
    public void onActionGetNewReportSuccess(ActionGetNewReport taskNewRevewReport) {
        // The content views are made visible before they are filled. The reward count is shown as
        // "x N", and the duration is formatted from the whole seconds.
        showContentView();
        tv_title.setText(taskNewRevewReport.getTitle());
        tv_practice_name.setText(taskNewRevewReport.getDance_name());
        tv_level.setLevel(taskNewRevewReport.getLevel());
        tv_reward_number.setText("x " + taskNewRevewReport.getItem_count());
        tv_score.setText(taskNewRevewReport.getScore() + "");
        tv_practice_duration.setText(DateUtils.secondsToChineseFormat(taskNewRevewReport.getSeconds_int()));
        tv_model_evaluation.setText(taskNewRevewReport.getOverall_evaluation());
        // The evaluation line is removed rather than left blank when the text is empty.
        tv_model_evaluation.setVisibility(TextUtils.isEmpty(taskNewRevewReport.getOverall_evaluation()) ? View.GONE : View.VISIBLE);
        tv_report_time.setText(taskNewRevewReport.getAnalysis_time());  // 设置分析时间

        // The same parts list feeds both the adapter and the radar chart, so the list and the
        // chart show the same parts in the same order.
        BodyPartAdapter bodyPartAdapter = new BodyPartAdapter(taskNewRevewReport.getParts());
        rv_report_list.setAdapter(bodyPartAdapter);

        setupRadarChart(taskNewRevewReport.getParts());

        // The title from the layout stays when the replay has no title.
        if (taskNewRevewReport.getPractice_replay() != null && !TextUtils.isEmpty(taskNewRevewReport.getPractice_replay().getTitle())) {
            tv_video_title.setText(taskNewRevewReport.getPractice_replay().getTitle());
        }

        if (!TextUtils.isEmpty(taskNewRevewReport.getBasic_title())) {
            tv_base_report_title.setText(taskNewRevewReport.getBasic_title());
        }

        // Uses the same test as the guard in setupVideoPlayer, so the video card is shown exactly
        // when a player gets configured and the placeholder otherwise.
        boolean hasVideo = taskNewRevewReport.getPractice_replay() != null && !TextUtils.isEmpty(taskNewRevewReport.getPractice_replay().getCover_video());
        fl_video.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
        fl_no_video.setVisibility(!hasVideo ? View.VISIBLE : View.GONE);
        if (hasVideo) {
            tv_candy_number.setText(taskNewRevewReport.getCandy_count() + "");
            tv_time.setText(taskNewRevewReport.getPractice_replay().getDuration());
            if (taskNewRevewReport.getPractice_replay().getType() == 1) {
                // Posted so that the width has been measured. Integer division happens before the
                // multiply: a width of 1080 gives 1080/9*16 = 1920, and a width of 1000 gives
                // 111*16 = 1776.
                fl_video.post(() -> {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fl_video.getLayoutParams();
                    params.height = fl_video.getWidth() / 9 * 16;
                    fl_video.setLayoutParams(params);
                });
            } else {
                // A 16:9 height from the measured width: 1080 gives 1080/16*9 = 67*9 = 603,
                // slightly below the exact 607.5 because of the early division.
                fl_video.post(() -> {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fl_video.getLayoutParams();
                    params.height = fl_video.getWidth() / 16 * 9;
                    fl_video.setLayoutParams(params);
                });
            }
        } else {
            // The portrait placeholder is used only when a replay exists with type 1; a missing
            // replay falls through to the landscape default.
            if (taskNewRevewReport.getPractice_replay() != null && taskNewRevewReport.getPractice_replay().getType() == 1) {
                fl_no_video.post(() -> {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fl_no_video.getLayoutParams();
                    params.height = fl_no_video.getWidth() / 9 * 16;
                    fl_no_video.setLayoutParams(params);
                    fl_no_video.setBackground(getDrawable(R.drawable.bg_video_port_nomal));
                });
            } else {
                fl_no_video.post(() -> {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fl_no_video.getLayoutParams();
                    params.height = fl_no_video.getWidth() / 16 * 9;
                    fl_no_video.setLayoutParams(params);
                    fl_no_video.setBackground(getDrawable(R.drawable.bg_video_default));
                });
            }
        }
        // Called unconditionally; setupVideoPlayer itself returns early when there is no video
        // URL.
        setupVideoPlayer(taskNewRevewReport.getPractice_replay());
        closeLoading();
    }

    @Override
    public void onActionGetNewReportFailed(String errorMsg) {
        // The loading state is closed before the empty view replaces the record content.
        closeLoading();
        showEmptyView(errorMsg);

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }
}
