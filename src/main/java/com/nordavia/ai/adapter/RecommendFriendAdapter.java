/*
 * Binds each banner page of an invite card: a background image, the slogan and share title, the
 * student's avatar and nickname, the organisation's logo or name and contact lines, and a QR code
 * for the page's share URL. Whether the page's report info is null decides the look. Without it
 * the text is black and a blurred, mostly white overlay covers the window. With it the text is
 * white, the blur is off, and a practice report panel with a polar score chart is shown. QR
 * bitmaps are generated on the shared executor, rounded, and kept in a static LRU cache that every
 * instance shares. A result is applied on the UI thread only if the view's tag still holds the
 * same text.
 */
package com.nordavia.ai.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_ai.view.AutoScaleTextView;
import com.nordavia.ai.lib_ai.view.PracticeReportLevelTextView;
import com.nordavia.ai.lib_common_utils.ContextHolder;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_config.ConstantValue;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_network.bean.AppInvitePrompt;
import com.nordavia.ai.lib_network.utils.DateUtils;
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
import com.lib_qrcode.zxing.util.CreateQRImageUtils;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Org and student are fixed at construction and shown on every page; either may be null, and then
 * the views that depend on it get no text or image from this adapter.
 */
public class RecommendFriendAdapter extends BaseBannerAdapter<AppInvitePrompt.SceneConfigBean> {
    private final AppInvitePrompt.OrgBean org;
    private final AppInvitePrompt.StudentBean student;
    /**
     * Created lazily on the first QR request and shared by all instances; entries are keyed by the
     * QR text and sized in kilobytes.
     */
    private static LruCache<String, Bitmap> qrCodeCache;

    public RecommendFriendAdapter(AppInvitePrompt.OrgBean org, AppInvitePrompt.StudentBean student) {
        super();
        this.org = org;
        this.student = student;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_slide_mode2;
    }

    /**
     * Runs for each page shown; nearly every look decision keys off whether data.getReportInfo()
     * is null, so both branches set colour, blur and panel visibility explicitly.
     */
    @Override
    protected void bindData(BaseViewHolder<AppInvitePrompt.SceneConfigBean> holder, AppInvitePrompt.SceneConfigBean data, int position, int pageSize) {
        ImageView imageView = holder.findViewById(R.id.banner_image);
        ImageLoaderManager.getInstance().displayImageForView(imageView, data.getImg());
        ImageView iv_avatar = holder.findViewById(R.id.iv_avatar);
        AutoScaleTextView tv_name = holder.findViewById(R.id.tv_name);
        tv_name.setMinTextSize(10f );
        AutoScaleTextView tv_tips = holder.findViewById(R.id.tv_tips);
        tv_tips.setMinTextSize(10f );
        tv_tips.setText(data.getSlogan());
        TextView tv_qr_tips = holder.findViewById(R.id.tv_qr_tips);
        tv_qr_tips.setText(data.getShare_title());
        // A page without report info sits on the light blurred overlay, so its text is black; a
        // report page uses white text.
        int color = Color.parseColor(data.getReportInfo() == null ? "#000000" : "#FFFFFF");
        tv_tips.setTextColor(color);
        tv_name.setTextColor(color);
        tv_qr_tips.setTextColor(color);

        ImageView iv_qr_code = holder.findViewById(R.id.iv_qr_code);
        ImageView img_org_logo = holder.findViewById(R.id.img_org_logo);
        TextView tv_org_name = holder.findViewById(R.id.tv_org_name);

        // The logo shows only when org has a non-empty logo. The name shows only when the logo is
        // empty and the name is not, so at most one of the two is visible, and with a null org
        // both are hidden.
        img_org_logo.setVisibility( org != null && TextUtils.isEmpty(org.getLogo()) == false?View.VISIBLE :View.GONE);
        tv_org_name.setVisibility( org != null && TextUtils.isEmpty(org.getLogo()) && TextUtils.isEmpty(org.getName()) == false?View.VISIBLE :View.GONE);
        FrameLayout lay_practice_report_detail = holder.findViewById(R.id.lay_practice_report_detail);
        TextView tv_practice_name = holder.findViewById(R.id.tv_practice_name);
        PracticeReportLevelTextView tv_level = holder.findViewById(R.id.tv_level);
        TextView tv_reward_number = holder.findViewById(R.id.tv_reward_number);
        TextView tv_practice_duration = holder.findViewById(R.id.tv_practice_duration);
        TextView tv_score = holder.findViewById(R.id.tv_score);
        TextView tv_report_time = holder.findViewById(R.id.tv_report_time);
        BlurView blurView = holder.findViewById(R.id.blur_view);

        LinearLayout lay_bottom_info = holder.findViewById(R.id.lay_bottom_info);
        LinearLayout lay_org_contact_info = holder.findViewById(R.id.lay_org_contact_info);
        TextView tv_org_contact_info = holder.findViewById(R.id.tv_org_contact_info);
        TextView tv_org_contact_phone = holder.findViewById(R.id.tv_org_contact_phone);

        // Contact lines are visible only for scene type 2, and their text is filled in further
        // down only when org is non-null.
        lay_org_contact_info.setVisibility(data.getType() == 2?View.VISIBLE: View.GONE);
        // The blur samples the whole window's root view, not only this page.
        ViewGroup root = (ViewGroup) holder.itemView.getRootView();
        // Each branch sets both the blur flag and the overlay colour, so a reused holder does not
        // keep the other branch's state.
        if(data.getReportInfo() == null){
            blurView.setBlurEnabled(true);
            blurView.setupWith(root, new RenderScriptBlur(ContextHolder.getContext())).setBlurRadius(20);
            blurView.setOverlayColor(Color.parseColor("#ccffffff"));
        }else{
            blurView.setBlurEnabled(false);
            blurView.setOverlayColor(Color.TRANSPARENT);
        }
        AAChartView heatMap = holder.findViewById(R.id.heatmap);



        lay_practice_report_detail.setVisibility(data.getReportInfo() == null ?View.GONE:View.VISIBLE);
        // Falls back to ConstantValue.TECENT_APP_STORE_DOWN_URL when the share URL is null or
        // empty; on a cache miss the QR image arrives later.
        generateQRCodeAsync(iv_qr_code, !TextUtils.isEmpty(data.getShare_url()) ? data.getShare_url() : ConstantValue.TECENT_APP_STORE_DOWN_URL );
        if(org != null) {
            ImageLoaderManager.getInstance().displayImageForCircle(img_org_logo, org.getLogo());
            tv_org_name.setText(org.getName());
            tv_org_contact_info.setText(String.format(ContextHolder.getContext().getString(R.string.txt_org_contact_info),org.getName()));
            tv_org_contact_phone.setText(String.format(ContextHolder.getContext().getString(R.string.txt_org_contact_phone),org.getPhone()));
        }
        if(student != null ){
            ImageLoaderManager.getInstance().displayImageForCircle(iv_avatar, student.getAvatar());
            tv_name.setText(student.getNickname());
        }
        if(data.getReportInfo() != null){
            tv_practice_name.setText(data.getReportInfo().getDance_name());
            tv_level.setLevel(data.getReportInfo().getLevel());
            // For example, an item count of 3 is shown as "x 3".
            tv_reward_number.setText("x "+data.getReportInfo().getItem_count());
            tv_practice_duration.setText(DateUtils.secondsToChineseFormat(data.getReportInfo().getSeconds_int()));
            tv_score.setText(data.getReportInfo().getScore()+"");
            tv_report_time.setText(data.getReportInfo().getAnalysis_time());
            // The chart is drawn only for report pages, and only when the parts list is non-empty.
            setupRadarChart(heatMap,data.getReportInfo().getParts());
        }
        // The position goes in the plain tag, while the QR code uses a tag keyed by
        // R.id.iv_qr_code, so the two do not overwrite each other.
        holder.itemView.setTag(position);
    }

    /**
     * On a cache hit the bitmap is set at once. On a miss the view is first tagged with the text,
     * so that when a reused view gets several requests only the one matching the latest tag is
     * applied.
     */
    private void generateQRCodeAsync(ImageView imageView, String text) {
        if (qrCodeCache == null) {
            // 基于最大可用内存的 1/8 设置缓存大小
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 8;

            qrCodeCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // 返回位图占用的内存大小（以KB为单位）
                    return bitmap.getByteCount() / 1024;
                }
            };
        }

        // 先尝试从缓存获取位图
        Bitmap cachedBitmap = qrCodeCache.get(text);
        // A recycled cached bitmap counts as a miss and is generated again.
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            imageView.setTag(R.id.iv_qr_code, text);
            imageView.setImageBitmap(cachedBitmap);
            return;
        }

        // 标记当前请求的 ImageView 和文本
        imageView.setTag(R.id.iv_qr_code, text);

        // 使用 WeakReference 防止内存泄漏
        final WeakReference<ImageView> imageViewRef = new WeakReference<>(imageView);

        // Generation runs off the UI thread; the QR is 42dp square and is then rounded with a 4dp
        // corner radius.
        ContextHolder.executorService.execute(() -> {
            // 在后台线程生成二维码
            Bitmap qrBitmap = CreateQRImageUtils.getQRImage(
                    DesityUtil.dip2px(ContextHolder.getContext(), 42),
                    DesityUtil.dip2px(ContextHolder.getContext(), 42),
                    text);

            // 处理生成的位图
            if (qrBitmap != null && !qrBitmap.isRecycled()) {
                // Only a non-null, unrecycled result is rounded and cached. If generation returns
                // null, nothing is cached and the posted update changes nothing.
                qrBitmap = getRoundedCornerBitmap(qrBitmap, DesityUtil.dip2px(ContextHolder.getContext(), 4));
                // 将生成的位图存入缓存
                qrCodeCache.put(text, qrBitmap);
            }

            // 切换到主线程更新 UI
            final Bitmap finalBitmap = qrBitmap;
            // The result goes through the view's message queue so that setImageBitmap runs on the
            // UI thread.
            imageView.post(() -> {
                ImageView currentImageView = imageViewRef.get();
                if (currentImageView != null && finalBitmap != null) {
                    // 检查 ImageView 是否仍需要显示相同的二维码
                    Object tag = currentImageView.getTag(R.id.iv_qr_code);
                    // If the holder was rebound to another text in the meantime, the tag differs
                    // and this bitmap is not shown, though it stays cached.
                    if (text.equals(tag)) {
                        currentImageView.setImageBitmap(finalBitmap);
                    }
                }
            });
        });
    }

    //圆角
    private Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
        // Draws an anti-aliased rounded rectangle as a mask on a transparent ARGB_8888 bitmap of
        // the same size, then draws the source over it, so the corners outside the mask end up
        // transparent.
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // SRC_IN keeps source pixels only where the mask already drawn is opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return outBitmap;
    }

    /**
     * A null or empty list leaves the chart view untouched. Any parse or chart error is rethrown
     * unchecked and ends the bind.
     */
    private void setupRadarChart(AAChartView aaChartView, List<AppInvitePrompt.SceneConfigBean.ReportInfoBean.PartsBean> partsListBeans) {
        if(partsListBeans != null && !partsListBeans.isEmpty()) {
            try{
                List<String> categoryNames = new ArrayList<String>();
                List<Float> dataList = new ArrayList<Float>();
                for(AppInvitePrompt.SceneConfigBean.ReportInfoBean.PartsBean partsListBean : partsListBeans){
                    categoryNames.add(partsListBean.getName());
                    // For example, a score of "85.5" becomes 85.5f; a null or non-numeric score
                    // throws.
                    dataList.add(Float.parseFloat(partsListBean.getScore()));
                }
                aaChartView.aa_drawChartWithChartOptions(configureTriangleRadarChart(categoryNames, dataList));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

        }

    }
    /**
     * Builds a polar line chart on a 0–100 scale. Preconditions: at least one category, since
     * the formatter reads index 0 (and 3 when there are four). Names must not contain "|" or a
     * double quote, because they are embedded in the label script and split on "|".
     */
    private AAOptions configureTriangleRadarChart(List<String> categoryNames,List<Float> dataList) {
        String[] categoryNamesArray = new String[categoryNames.size()];
        for (int i=0;i<categoryNames.size();i++){
            // Each label is encoded as name|integer score for the label script. For example,
            // "Arms" with 85.7 becomes "Arms|85", since intValue truncates.
            categoryNamesArray[i]= categoryNames.get(i)+"|"+ dataList.get(i).intValue();
        }
        // A single line series with a left-to-right gradient and width 6 that carries the raw
        // float scores, in the same order as the categories.
        AASeriesElement element = new AASeriesElement()
                .type("line")
                .color(AAGradientColor.linearGradient(
                        AALinearGradientDirection.ToRight,
                        "rgba(123, 97, 255, 1)",
                        "rgba(192, 142, 162, 0.7)"))
                .lineWidth(6f)
                .data(dataList.toArray());

        // A polar chart on a fixed 0–100 y scale with markers, legend, tooltip and data labels
        // turned off.
        AAChartModel aaChartModel = new AAChartModel()
                .chartType("area")
                .margin(new Number[]{0,50,0,50})
                .backgroundColor(AAColor.White)
                .markerRadius(0f)
                .yAxisMax(100f)//y轴最大数值
                .polar(true)
                .legendEnabled(false)//不显示图例
                .tooltipEnabled(false)
                .xAxisGridLineWidth(1f)
                .yAxisGridLineWidth(1f)
                .dataLabelsEnabled(false)//不显示数据标签
                .series(new AASeriesElement[]{element});


        // Options are derived from the model first; the axes, pane, zoom type and plot bands are
        // then set on that result.
        AAOptions options = aaChartModel.aa_toAAOptions();
        // Adds 4pt below the first category's label and 10pt above the fourth's, if present, to
        // keep those labels clear of the chart edge.
        String formatter = "function() {" +
                "     let str = this.value.toString();\n" +
                "    var arr = str.split(\"|\");\n" +
                "    var bottom = 0;\n" +
                "    var topMargin = 0;\n" +
                "    if (arr[0] === \""+ categoryNames.get(0) +"\") {\n" +
                "        bottom = 4;\n" +
                "    }\n" +
                "    else if (" + (categoryNames.size() > 3 ? "arr[0] === \"" + categoryNames.get(3) + "\"" : "false") + ") {\n" +
                "        topMargin = 10;\n" +
                "    }\n" +
                "    return '<div style=text-align:center;margin-top:'+topMargin+'pt;>' +\n" +
                "        '<div style=\\\"font-size:9pt;color:#333333;\\\">' + arr[0] + '</div>' +\n" +
                "        '<div style=color:#FF6B00;background:#FF6B0012;border-radius:10pt;width:30pt;height:15pt;text-align:center;line-height:15pt;font-weight:medium;font-size:9pt;padding-left:2pt;padding-right:2pt;margin-bottom:'+bottom+'pt;margin-top:2pt;>' + arr[1] + '分</div>' +\n" +
                "    '</div>';\n" +
                " }";
        // One tick per category, placed on the category. The HTML labels split each encoded name
        // and show the name above a rounded orange score badge.
        options.xAxis
                .tickInterval(1f)
                .lineWidth(0f)
                .lineColor(AAColor.rgbaColor(239, 229, 254,1.0f))
                .gridLineColor(AAColor.rgbaColor(223, 229, 254,1.0f))
                .gridLineDashStyle("Solid")
                .tickmarkPlacement("on")
                .categories(categoryNamesArray)
                .labels(new AALabels()
                        .useHTML(true) // 启用 HTML 渲染
                        .formatter(formatter));


        // Polygon grid rings at every 20 from 0 to 100, with the y labels hidden.
        options.yAxis
                .gridLineInterpolation("polygon")
                .lineWidth(0f)
                .tickLength(10f)
                .gridLineColor(AAColor.rgbaColor(223, 229, 254,1.0f))
                .gridLineDashStyle("ShortDash")
                .tickColor(AAColor.Clear)
                .tickPositions(new Number[]{0,20,40,60,80,100})
                .labels(new AALabels().enabled(false));

        // The start angle is minus half a sector. For example, with 5 categories each sector is 72
        // degrees, so the first axis starts at -36.
        options.pane = new AAPane()
               .startAngle(-(180f/categoryNames.size()));

        options.chart.zoomType = "xy";


        // A full 0–100 background fill, and below it a thin 99.9–100 band with a border of width 2
        // that traces the outer edge.
        AAPlotBandsElement bgPlotBand = new AAPlotBandsElement()
                .from(0)
                .to(100)
                .color(AAColor.rgbaColor(243, 243, 250,1.0f));

        AAPlotBandsElement bottomPlotBand = new AAPlotBandsElement()
                .from(99.9f)
                .to(100)
                .color(AAColor.rgbaColor(223,229,254,1.0f))
                .borderWidth(2f)
                .borderColor(AAColor.rgbaColor(223, 229, 254,1.0f));


        AAPlotBandsElement[] bands = {bgPlotBand,bottomPlotBand};

        options.yAxis.plotBands = bands;
        return options;
    }
}
