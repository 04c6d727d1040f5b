/*
 * Lists ranked game moves with a rank label, name, sign-up count and rounded cover, and reports a
 * tapped row to an optional listener. It keeps the caller's list, not a copy. clearList empties
 * the list silently, and reSetAdapter appends and redraws, so clearList followed by reSetAdapter
 * replaces the ranking with one redraw.
 */
package com.nordavia.ai.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_network.bean.GameInfoResp;

import java.util.List;

public class HomeGameRankingAdapter extends RecyclerView.Adapter<HomeGameRankingAdapter.ViewHolder> {
    /**
     * getItemCount treats a null list as empty, but clearList and reSetAdapter need it to be
     * non-null.
     */
    private List<GameInfoResp.RankingMovesBean> mList;

    public void clearList(){
        mList.clear();
    }

    public void reSetAdapter(List<GameInfoResp.RankingMovesBean> datatList){
        mList.addAll(datatList);
        notifyDataSetChanged();
    }


    private OnItemSelectedListener onItemSelectedListener;
    public interface OnItemSelectedListener {
        void onItemSelected(GameInfoResp.RankingMovesBean rowsBean);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }



    public HomeGameRankingAdapter(List<GameInfoResp.RankingMovesBean> rowsBeans) {
        this.mList = rowsBeans;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_game_ranking, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GameInfoResp.RankingMovesBean rowsBean = mList.get(position);

        // The rank comes from list order, not from the data: the row at position 0 reads NO.1, so
        // reordering the list changes every label.
        holder.topNumTv.setText("NO."+(position+1));
        holder.tv_action_name.setText(rowsBean.getMove_name());
        // Joins the participant count to a fixed Chinese suffix without using a string resource.
        holder.tv_duration.setText(rowsBean.getPractice_users() + "人参与报名");
        ImageLoaderManager.getInstance().displayImageForRoundedCorners(holder.ivCover, rowsBean.getCover(),13);
        // Set on every bind so a recycled row reports the item now bound; the null check runs at
        // click time.
        holder.itemView.setOnClickListener(v -> {
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(rowsBean);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mList == null){
            return 0;
        }
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCover;
        TextView tv_action_name;
        TextView tv_duration;
        TextView topNumTv;

        ViewHolder(View v) {
            super(v);
            ivCover = v.findViewById(R.id.iv_cover);
            tv_action_name = v.findViewById(R.id.tv_action_name);
            tv_duration = v.findViewById(R.id.tv_duration);
            topNumTv = v.findViewById(R.id.top_num_tv);
        }
    }
}
