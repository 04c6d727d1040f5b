/*
 * A RecyclerView adapter for a single-choice list of payment-detail options. The row at
 * selectedPosition shows its status icon and orange text, while the other rows show grey text and
 * keep the icon invisible. Clicking a row moves the selection there, rebinds every row, then
 * reports the item's id and action name to the listener. The list passed in is stored as is, so
 * reSetAdapter and clearList change that same list.
 */
package com.nordavia.ai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.R;
import com.nordavia.ai.model.mine.SelectPaymentDetailsListItem;

import java.util.List;

public class SelectPaymentDetailsPopupAdapter extends RecyclerView.Adapter<SelectPaymentDetailsPopupAdapter.ViewHolder> {

    private List<SelectPaymentDetailsListItem> paymentDetailsListItems;
    /**
     * This is a row position, not an item id. The constructor's id argument is compared directly
     * against row positions, so a value outside the list's range selects no row.
     */
    private int selectedPosition ;
    private SelectPaymentDetailsPopupAdapter.OnSelectListener onSelectListener ;
    private String sexLable= "";
    Context context;
    public SelectPaymentDetailsPopupAdapter(Context ctx,List<SelectPaymentDetailsListItem> items , int id , SelectPaymentDetailsPopupAdapter.OnSelectListener selectListener){
        this.paymentDetailsListItems = items;
        this.context = ctx;
        this.selectedPosition = id;
        this.onSelectListener = selectListener;
    }

    /**
     * Appends the given items after the existing ones and refreshes all rows.
     */
    public void reSetAdapter(List<SelectPaymentDetailsListItem> weekTimeListItems){
        paymentDetailsListItems.addAll(weekTimeListItems);
        notifyDataSetChanged();
    }

    /**
     * Empties the list but does not notify; the view catches up at the next notify, such as the
     * one in reSetAdapter.
     */
    public void clearList(){
        paymentDetailsListItems.clear();
    }

    @Override
    public SelectPaymentDetailsPopupAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_payment_details_list_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectPaymentDetailsPopupAdapter.ViewHolder holder, final int position) {
        final SelectPaymentDetailsListItem item = paymentDetailsListItems.get(position);
        holder.tv_select_type_name.setText(item.getActionName());

        if(selectedPosition== position ){
            holder.img_status.setVisibility(View.VISIBLE);
            holder.tv_select_type_name.setTextColor(Color.parseColor("#FF6B00"));
        }else{
            holder.img_status.setVisibility(View.INVISIBLE);
            holder.tv_select_type_name.setTextColor(Color.parseColor("#333333"));
        }

        // Only the last row hides its divider.
        if(position==paymentDetailsListItems.size()-1){
            holder.view_line.setVisibility(View.GONE);
        }else{
            holder.view_line.setVisibility(View.VISIBLE);
        }

        // The lambda captures this bind's position and item. notifyDataSetChanged rebinds every
        // row, which also clears the previously selected row's icon.
        holder.lay_root.setOnClickListener(v -> {
            selectedPosition = position;
            notifyDataSetChanged();
            if(onSelectListener!=null){
                onSelectListener.onSelectItemClick(item.getId() ,item.getActionName());
            }
        });
    }

    public int getItemCount() {
        return paymentDetailsListItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout lay_root;
        public final TextView tv_select_type_name;
        public final ImageView img_status;
        public final View view_line;
        public ViewHolder(View view) {
            super(view);
            lay_root = view.findViewById(R.id.ll_root);
            tv_select_type_name = view.findViewById(R.id.tv_select_type_name);
            img_status = view.findViewById(R.id.img_status);
            view_line = view.findViewById(R.id.view_line);
        }

    }

    public interface OnSelectListener {
        void onSelectItemClick(int id, String name);
    }
}
