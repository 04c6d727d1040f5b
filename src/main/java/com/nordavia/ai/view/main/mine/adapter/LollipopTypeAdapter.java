/*
 * Renders a list of LollipopTypeBean entries as selectable rows, each showing the bean's name. A
 * bean whose isClick() is true gets the right-hand icon and the highlight background, and any
 * other bean hides the icon and uses the plain background. Row taps are passed as the bound
 * position to the one listener set through setOnItemChildClickListener. The adapter keeps the
 * caller's list reference rather than a copy, so edits to the beans show once the caller refreshes
 * the adapter.
 */
package com.nordavia.ai.view.main.mine.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_network.bean.LollipopTypeBean;

import java.util.List;

public class LollipopTypeAdapter extends RecyclerView.Adapter<LollipopTypeAdapter.ViewHolder> {

    /**
     * Shared with the caller. Binding and getItemCount read it directly, so selection is changed
     * by setting the flag on the beans, not through the adapter.
     */
    private List<LollipopTypeBean> mlist;

    /**
     * Only used to resolve the two background colours during binding.
     */
    private Context mcontext;

    /**
     * The single receiver for every row tap, assigned through setOnItemChildClickListener.
     */
    private OnItemChildClickListener childClickListener;

    public LollipopTypeAdapter(List<LollipopTypeBean> list, Context mcontext)
    {
        this.mlist = list;
        this.mcontext = mcontext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loliipop_dialog_type, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // Selection lives on the bean itself. Each bind decides icon and background from isClick()
        // alone, so a recycled row never keeps the look of the bean it showed before.
        LollipopTypeBean bean = mlist.get(position);

        holder.tv_lollipop_type.setText(bean.getName());

        if(bean.isClick()) {
            holder.iv_lollipop_right_icon.setVisibility(View.VISIBLE);
            holder.lin_loliipop_item_root_layout.setBackgroundColor(mcontext.getColor(R.color.lollipop_right_title_color));
        }else {
            holder.iv_lollipop_right_icon.setVisibility(View.GONE);
            holder.lin_loliipop_item_root_layout.setBackgroundColor(mcontext.getColor(R.color.cor_f4f8f9));
        }

        // The listener receives the position this row was bound with. The SuppressLint annotation
        // on the parameter silences the lint warning about capturing it in the lambda.
        holder.lin_loliipop_item_root_layout.setOnClickListener(v->childClickListener.onChildClick(position));
    }

    @Override
    public int getItemCount() {
        // One row per bean, with no header or footer rows.
        return mlist.size();
    }

    /**
     * item的点击事件
     */
    public interface OnItemChildClickListener {

        void onChildClick(int position);
    }

    /**
     *
     * @param childClickListener 点击事件接口
     */
    public void setOnItemChildClickListener(OnItemChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }

    /**
     * Looks up the three child views once per inflated row, so binding only sets their values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout lin_loliipop_item_root_layout;
        public final ImageView iv_lollipop_right_icon;
        public final TextView tv_lollipop_type;

        public ViewHolder(View view) {
            super(view);

            lin_loliipop_item_root_layout = view.findViewById(R.id.lin_loliipop_item_root_layout);
            iv_lollipop_right_icon = view.findViewById(R.id.iv_lollipop_right_icon);
            tv_lollipop_type = view.findViewById(R.id.tv_lollipop_type);
        }

    }
}
