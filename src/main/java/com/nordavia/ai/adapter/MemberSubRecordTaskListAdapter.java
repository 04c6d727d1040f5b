/*
 * Shows a list of purchased subscription records in a RecyclerView, one row per bean, filling
 * package name, a duration badge, validity range, payment method and subscription type. The list
 * given to the constructor is held by reference and changed in place. reSetAdapter appends a page
 * of records and refreshes the view. clearList empties the list without notifying, so the visible
 * rows only change at the next notify.
 */
package com.nordavia.ai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_network.bean.AppGetMyOrderList;

import java.util.List;

public class MemberSubRecordTaskListAdapter extends RecyclerView.Adapter<MemberSubRecordTaskListAdapter.ViewHolder> {
    private List<AppGetMyOrderList.ListBean> taskListItems;
    Context context;

    public MemberSubRecordTaskListAdapter(Context context, List<AppGetMyOrderList.ListBean> items) {
        this.taskListItems = items;
        this.context = context;
    }

    /**
     * Appends rather than replaces, so successive pages accumulate; the constructor's list must be
     * non-null and mutable for this to work.
     */
    public void reSetAdapter(List<AppGetMyOrderList.ListBean> newList){
        taskListItems.addAll(newList);
        notifyDataSetChanged();
    }

    public void clearList(){
        // No notify call here; the RecyclerView keeps showing old rows until a later notify, such
        // as the one in reSetAdapter.
        taskListItems.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_sub_record_list_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppGetMyOrderList.ListBean item = taskListItems.get(position);
        holder.tv_package_name.setText(item.getStore_title());
        // The badge background is chosen by the first matching character, tested in the order 周,
        // 季, 半; a name matching none gets the fourth background, and a name with both 季 and 半 gets
        // the second because 季 is tested first.
        if(item.getType_month_name().contains("周"))
            holder.tv_duration.setBackgroundResource(R.drawable.bg_vip_tag);
        else if(item.getType_month_name().contains("季"))
            holder.tv_duration.setBackgroundResource(R.drawable.bg_vip_tag2);
        else if(item.getType_month_name().contains("半"))
            holder.tv_duration.setBackgroundResource(R.drawable.bg_vip_tag3);
        else
            holder.tv_duration.setBackgroundResource(R.drawable.bg_vip_tag4);
        holder.tv_duration.setText(item.getType_month_name());
        // Each localized format string takes its values in argument order; validity takes the
        // start time first, then the end time.
        holder.tv_validity.setText(String.format(context.getString(R.string.txt_member_sub_validity), item.getStr_time(), item.getEnd_time()));
        holder.tv_payment.setText(String.format(context.getString(R.string.txt_member_sub_payment_method), item.getPay_type_name()));
        holder.tv_subscription.setText(String.format(context.getString(R.string.txt_member_sub_type), item.getOpen_type_name()));
    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so the count drops to zero as soon as clearList runs,
        // even before any notify.
        return taskListItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout lay_root;
        public final TextView tv_package_name;
        public final TextView tv_duration;
        public final TextView tv_validity;
        public final TextView tv_payment;
        public final TextView tv_subscription;

        public ViewHolder(View view) {
            super(view);
            lay_root = view.findViewById(R.id.lay_root);
            tv_package_name= view.findViewById(R.id.tv_package_name);
            tv_duration = view.findViewById(R.id.tv_duration);
            tv_validity = view.findViewById(R.id.tv_validity);
            tv_payment = view.findViewById(R.id.tv_payment);
            tv_subscription = view.findViewById(R.id.tv_subscription);
        }
    }
}
