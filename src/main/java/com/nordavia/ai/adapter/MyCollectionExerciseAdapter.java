/*
 * Binds favourited exercise rows into a RecyclerView: title, practice count, duration, cover
 * image, tag chips, a beat-action badge and a difficulty level, with row clicks passed to the
 * listener. reSetAdapter appends a page into the caller's list and refreshes, while clearList
 * empties it without notifying. When the badge is shown, adjustTitleWidth waits for the next
 * pre-draw pass, measures the row, and either keeps the title at its natural width or caps it so
 * it wraps beside the badge. createTagView builds each chip in code, with colour and background
 * chosen by the tag's text.
 */
package com.nordavia.ai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.nordavia.ai.R;
import com.nordavia.ai.lib_commin_ui.DifficultyLevelView;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_network.bean.AppGetMyFavouriteList;
import com.nordavia.ai.lib_network.utils.DateUtils;

import java.util.List;

public class MyCollectionExerciseAdapter extends RecyclerView.Adapter<MyCollectionExerciseAdapter.ViewHolder> {

    private List<AppGetMyFavouriteList.RowsBean> recommendExercises;
    Context context;
    /**
     * Called from every row click without a null check, so a null listener fails only when a row
     * is tapped.
     */
    private OnExerciseClickListener onExerciseClickListener;

    public MyCollectionExerciseAdapter(Context context, List<AppGetMyFavouriteList.RowsBean> items, MyCollectionExerciseAdapter.OnExerciseClickListener onExerciseClickListener) {
        this.recommendExercises = items;
        this.context = context;
        this.onExerciseClickListener = onExerciseClickListener;
    }

    /**
     * Appends rather than replaces, so paged results accumulate in the caller's list.
     */
    public void reSetAdapter(List<AppGetMyFavouriteList.RowsBean> newList){
        recommendExercises.addAll(newList);
        notifyDataSetChanged();
    }

    public void clearList(){
        // No notify call here; the view updates only at the next notify, such as the one in
        // reSetAdapter.
        recommendExercises.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_recommend_exercise_list_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppGetMyFavouriteList.RowsBean item = recommendExercises.get(position);
        holder.tvTitle.setText(item.getMove_name());
        holder.tvCoach.setText(String.format(context.getString(R.string.txt_practice_person_num3), item.getPractice_users()));
        holder.tv_exercise_duration.setText(DateUtils.secondsToChineseFormat(item.getSeconds_int()));//显示秒数转化
        ImageLoaderManager.getInstance().displayImageForView(holder.iv_cover, item.getCover());
        // The listener is set again on every bind, so a recycled view always reports the item
        // bound to it now.
        holder.itemView.setOnClickListener(v -> {
            onExerciseClickListener.onExerciseClick(item);
        });
        LinearLayout layTags = holder.itemView.findViewById(R.id.lay_exercise_tags);
        // A recycled row still holds the chips of its previous item, so they are removed before
        // this item's tags are added.
        layTags.removeAllViews();
        if(item.getTags()==null || item.getTags().isEmpty())
            layTags.setVisibility(View.GONE);
        else {
            layTags.setVisibility(View.VISIBLE);
            for (String tag:item.getTags()) {
                // Null or empty tag strings are skipped; if every tag is empty the container stays
                // visible but holds no chips.
                if(TextUtils.isEmpty(tag))continue;
                TextView tagView = createTagView(holder.itemView.getContext(), tag);
                layTags.addView(tagView);
            }
        }
        // Move type 2 shows the badge; adjustTitleWidth reads this visibility, so this line must
        // run before that call.
        holder.tv_beat_action.setVisibility(item.getMove_type()==2?View.VISIBLE:View.GONE);
        holder.img_difficulty_level.setLevel(item.getRating());

        adjustTitleWidth(holder);
    }

    private void adjustTitleWidth(ViewHolder holder) {
        // A recycled holder may still carry weight 1 and a max width from a previous beat-action
        // item, so width, weight and max width are reset here.
        holder.tvTitle.setMaxWidth(Integer.MAX_VALUE);
        // With no badge the title returns to plain wrap_content with zero weight, undoing any
        // layout left by an earlier badge row.
        if (holder.tv_beat_action.getVisibility() != View.VISIBLE) {
            LinearLayout.LayoutParams titleParams =
                    (LinearLayout.LayoutParams) holder.tvTitle.getLayoutParams();
            titleParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            titleParams.weight = 0;
            holder.tvTitle.setLayoutParams(titleParams);
            return;
        }

        // Widths are not known yet while binding, so the work waits for the next pre-draw; the
        // listener removes itself first so it runs only once.
        holder.lay_title.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                holder.lay_title.getViewTreeObserver().removeOnPreDrawListener(this);

                try {
                    int totalWidth = holder.lay_title.getWidth();
                    // If the row still has no width, the frame draws with the title's current
                    // params and nothing retries later.
                    if (totalWidth <= 0) return true;

                    int fixedWidth = holder.tv_beat_action.getWidth();
                    // 如果按钮还没测量，先测量它
                    if (fixedWidth == 0) {
                        holder.tv_beat_action.measure(0, 0); // 0,0 表示让子组件自己决定尺寸
                        fixedWidth = holder.tv_beat_action.getMeasuredWidth();
                    }

                    // 1. 获取 TextView 内容自然需要的宽度
                    // 这一步很有用，它告诉我们如果"不受限制"的话，我们想要多宽
                    holder.tvTitle.measure(0, 0);
                    // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the title's
                    // natural width, not limited by the row.
                    int desiredTextWidth = holder.tvTitle.getMeasuredWidth();

                    // 2. 计算总需求宽度 (按钮宽 + 间距 + 文字实际宽度)
                    // 文字实际宽度 = min(文字期望宽度, 剩余可用宽度)
                    // 这个逻辑稍微绕一点，但核心是：如果 (按钮 + 间距 + 文字) > 总宽度，那就该换行了

                    // 简单判断：如果 (按钮 + 间距 + 文字) <= 总宽度
                    int spacing = ConvertUtils.dp2px(6);
                    // Example: a 300px row, 60px badge, 18px spacing (6dp at 3x density) and 200px
                    // title give 278, which fits, so the title stays on one line; a 240px title
                    // gives 318 and takes the wrapping branch.
                    boolean shouldFitInOneLine = (fixedWidth + spacing + desiredTextWidth) <= totalWidth;

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tvTitle.getLayoutParams();

                    if (shouldFitInOneLine) {
                        // --- 空间够用：让文字实实在在地撑开 ---
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.weight = 0; // 关闭权重，变为标准宽度
                        // 此时文字尺寸 = 期望尺寸，够短就不会换行
                    } else {
                        // --- 空间不够：让文字占满剩余空间 ---
                        params.width = 0;
                        // Zero width with weight 1 makes the title take whatever space the badge
                        // leaves in the row.
                        params.weight = 1;

                        // 核心：手动卡住最大宽度，逼迫它换行
                        int availableTextWidth = totalWidth - fixedWidth - spacing;

                        // 防止文字被挤得太窄，设置个最小值 (30dp)
                        int minTextWidth = ConvertUtils.dp2px(30);
                        if (availableTextWidth < minTextWidth) {
                            // Example: 150 - 100 - 18 leaves 32px, which is raised to 30dp (90px
                            // at 3x density) so the title does not become unreadably narrow.
                            availableTextWidth = minTextWidth;
                        }
                        holder.tvTitle.setMaxWidth(availableTextWidth);
                    }

                    holder.tvTitle.setLayoutParams(params);
                    // The new params only take effect on a layout pass, so one is requested here.
                    holder.lay_title.requestLayout();

                } catch (Exception e) {
                    // Any failure here, such as a layout params cast that does not match the
                    // parent, is only logged and leaves the title unchanged.
                    e.printStackTrace();
                }
                // Returning true lets the current frame draw; the adjusted title appears after the
                // requested layout.
                return true;
            }
        });
    }

    private TextView createTagView(Context context, String tag) {
        TextView tagView = new TextView(context);
        // Every chip has a fixed size of 32×21 dp with a 7dp right margin, so longer text is cut
        // to one line with an ellipsis.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DesityUtil.dip2px(context, 32),
                DesityUtil.dip2px(context, 21));
        int margin = ConvertUtils.dp2px(7);
        params.setMargins(0, 0, margin, 0); // Add margin between tags
        tagView.setLayoutParams(params);
        int textColor;
        int backgroundResource;
        // Colour and background are chosen by exact match on seven known labels; any other text
        // gets the default pair.
        switch (tag) {
            case "头部":
                textColor = Color.parseColor("#1ABFAF");
                backgroundResource = R.drawable.bg_tag_corner_home8;
                break;
            case "腰部":
                textColor = Color.parseColor("#F33451");
                backgroundResource = R.drawable.bg_tag_corner_home4;
                break;
            case "肩部":
                textColor = Color.parseColor("#DD5872");
                backgroundResource = R.drawable.bg_tag_corner_home7;
                break;
            case "腿部":
                textColor = Color.parseColor("#FF9637");
                backgroundResource = R.drawable.bg_tag_corner_home2;
                break;
            case "胯部":
                textColor = Color.parseColor("#7F46EC");
                backgroundResource = R.drawable.bg_tag_corner_home3;
                break;
            case "体能":
                textColor = Color.parseColor("#3487F3");
                backgroundResource = R.drawable.bg_tag_corner_home5;
                break;
            case "手部":
                textColor = Color.parseColor("#3DB51C");
                backgroundResource = R.drawable.bg_tag_corner_home6;
                break;
            default:
                textColor = Color.parseColor("#7BB51C");
                backgroundResource = R.drawable.bg_tag_corner_home1;
                break;
        }
        tagView.setText(tag);
        tagView.setTextSize(11);
        tagView.setTextColor(textColor);
        tagView.setBackgroundResource(backgroundResource);
        tagView.setMaxLines(1);
        tagView.setGravity(Gravity.CENTER);
        tagView.setEllipsize(TextUtils.TruncateAt.END);
        return tagView;
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ConstraintLayout lay_root;
        public final ImageView iv_cover;
        public final TextView tvTitle;
        public final TextView tvCoach;
        public final TextView tv_exercise_duration;
        public final TextView tv_practice_free;
        public final TextView tv_beat_action;
        public final DifficultyLevelView img_difficulty_level;
        /**
         * Row container whose width adjustTitleWidth splits between the title and the beat-action
         * badge.
         */
        public final LinearLayout lay_title;

        public ViewHolder(View view) {
            super(view);
            lay_title = view.findViewById(R.id.lay_title);
            lay_root = view.findViewById(R.id.lay_root);
            iv_cover= view.findViewById(R.id.iv_cover);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvCoach = view.findViewById(R.id.tvCoach);
            tv_exercise_duration = view.findViewById(R.id.tv_exercise_duration);
            tv_practice_free = view.findViewById(R.id.tv_practice_free);
            tv_beat_action = view.findViewById(R.id.tv_beat_action);
            img_difficulty_level = view.findViewById(R.id.img_difficulty_level);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so the count reflects clearList at once, even without a
        // notify.
        return recommendExercises.size();
    }

    public interface OnExerciseClickListener {
         void onExerciseClick(AppGetMyFavouriteList.RowsBean rowsBean);
    }
}
