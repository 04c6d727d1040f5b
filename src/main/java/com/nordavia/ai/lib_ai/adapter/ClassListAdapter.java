/*
 * Shows a single-select list of classes from item_class rows, where a row is shown as selected
 * only when its is_select flag is 1. Tapping a row passes the class id, as text, and the class
 * name to the listener. notifyItem then moves the selection to that row by rewriting is_select
 * across the shared list and refreshing everything. The list is the caller's own reference, so the
 * selection flags written here are visible to the caller too.
 */
package com.nordavia.ai.lib_ai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.lib_ai.R;
import com.nordavia.ai.lib_network.bean.AppGetClassList;

import java.util.List;

public class ClassListAdapter extends RecyclerView.Adapter<ClassListAdapter.ViewHolder> {
    private List<AppGetClassList.RowsBean> mClassList;
    private OnItemClickListener onItemClickListener;
    Context context;

    public ClassListAdapter(Context context, List<AppGetClassList.RowsBean> mClassList,OnItemClickListener onItemClickListener) {
        this.mClassList = mClassList;
        this.context=context;
        this.onItemClickListener  = onItemClickListener;
    }

    @Override
    public ClassListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        int type = R.layout.item_class;

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(type, viewGroup, false);

        return new ClassListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ClassListAdapter.ViewHolder viewHolder, final int position) {
        AppGetClassList.RowsBean item = mClassList.get(position);
        // Concatenating with an empty string turns any name value into text, so setText always
        // receives a String.
        viewHolder.tv_class_name.setText(""+item.getClass_name());
        // Only the value 1 counts as selected; 2, which notifyItem writes, and any other value
        // show the row unselected with the check mark hidden.
        if (item.getIs_select() == 1) {
            viewHolder.lay_root.setSelected(true);
            viewHolder.iv_check.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lay_root.setSelected(false);
            viewHolder.iv_check.setVisibility(View.GONE);
        }
        // The lambda captures the position from this bind, and the selection changes only when a
        // listener is set.
        viewHolder.lay_root.setOnClickListener((View v) -> {
            if(onItemClickListener!=null){
                onItemClickListener.onLookOverClick(String.valueOf(item.getClass_id()),item.getClass_name());
                notifyItem(position);
            }
        });
    }

    /**
     * Keeps at most one row selected: every row flagged 1 is reset to 2, then the tapped row is
     * set to 1; for example, flags [1,2,2] with index 2 tapped become [2,2,1]. A position past the
     * end of the list changes nothing, and the full refresh rebinds every row so old check marks
     * clear.
     */
    private void notifyItem(int position) {
        if(position<mClassList.size()){
            for (int i=0;i<mClassList.size();i++){
                if(mClassList.get(i).getIs_select()==1){
                    mClassList.get(i).setIs_select(2);
                }
            }
            mClassList.get(position).setIs_select(1);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mClassList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ConstraintLayout lay_root;
        public final ImageView iv_check;
        public final TextView tv_class_name;


        public ViewHolder(View view) {
            super(view);
            lay_root = view.findViewById(R.id.lay_root);
            iv_check = view.findViewById(R.id.iv_check);
            tv_class_name = view.findViewById(R.id.tv_class_name);

        }
    }

    /**
     * Callback for row taps; the first argument carries the class id and the second the class
     * name.
     */
    public interface OnItemClickListener {
        void onLookOverClick(String drawingsId,String seriesId);
    }
}
