/*
 * Shows the image paths the user has picked, plus a trailing "add" tile while there are fewer than
 * four paths. Positions below the list size are image cells, and the one extra position is the add
 * tile. Taps on a delete icon go to onDeleteClick with that cell's position, and a tap on the add
 * icon goes to onChildClick. Both go through the single listener set by
 * setOnItemChildClickListener. The list is the caller's own reference, so the adapter shows the
 * caller's additions and removals once it is refreshed.
 */
package com.nordavia.ai.view.main.mine.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;

import java.util.List;

public class QuestionImageAdapter extends RecyclerView.Adapter<QuestionImageAdapter.ViewHolder> {

    private List<String> mlist;

    private Context mcontext;

    private OnItemChildClickListener childClickListener;

    public QuestionImageAdapter(List<String> list, Context mcontext)
    {
        this.mlist = list;
        this.mcontext = mcontext;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_image, parent,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {


        // A position equal to the size only exists when getItemCount added the extra slot, so the
        // else branch is always the add tile.
        if(position<mlist.size()) {
            String localMedia = mlist.get(position);
            // The string is treated as an image location and passed unchanged to
            // ImageLoaderManager, which loads it into the cell.
            ImageLoaderManager.getInstance().displayImageForView(holder.iv_question_image, localMedia);

            holder.iv_question_image.setVisibility(View.VISIBLE);
            holder.iv_question_image_delete.setVisibility(View.VISIBLE);
            holder.iv_question_add_icon.setVisibility(View.GONE);

            // The delete callback gets the position captured at bind time, which matches the index
            // of the path in mlist.
            holder.iv_question_image_delete.setOnClickListener(v->childClickListener.onDeleteClick(position));
        } else{
            // Image and delete icon are hidden here, so a recycled image cell reused as the add
            // tile shows only the add icon.
            holder.iv_question_image.setVisibility(View.GONE);
            holder.iv_question_image_delete.setVisibility(View.GONE);
            holder.iv_question_add_icon.setVisibility(View.VISIBLE);
        }


        // Set on every cell, but on image cells the add icon is GONE and so cannot receive taps.
        // Only the add tile triggers onChildClick.
        holder.iv_question_add_icon.setOnClickListener(v->childClickListener.onChildClick());
    }

    @Override
    public int getItemCount() {
        // Example: 2 paths give 3 items (images at 0 and 1, add tile at 2). 4 paths give 4 items
        // and no add tile, so the picker is capped by hiding the tile.
        return mlist.size()<4 ? mlist.size()+1  : mlist.size();
    }

    /**
     * item的点击事件
     */
    public interface OnItemChildClickListener {
        /**
         * 点击了添加图标
         */
        void onChildClick();

        /**
         * 点击了删除图标
         */
        void onDeleteClick(int position);
    }

    /**
     *
     * @param childClickListener 点击事件接口
     */
    public void setOnItemChildClickListener(OnItemChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iv_question_image;
        public final ImageView iv_question_add_icon;
        public final ImageView iv_question_image_delete;

        public ViewHolder(View view) {
            super(view);

            iv_question_image = view.findViewById(R.id.iv_question_image);
            iv_question_add_icon = view.findViewById(R.id.iv_question_add_icon);
            iv_question_image_delete = view.findViewById(R.id.iv_question_image_delete);
        }

    }
}
