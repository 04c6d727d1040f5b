/*
 * Shows dance-age options in a grid and highlights one selected option with its own background and
 * a check icon. The constructor turns the selected value into an index. Taps only report position
 * and value to the listener, so the highlight moves only when the owner calls setSelectedPosition.
 */
package com.nordavia.ai.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.R;
import com.nordavia.ai.model.home.DanceAgeOption;

import java.util.List;

public class DanceAgeAdapter extends RecyclerView.Adapter<DanceAgeAdapter.ViewHolder> {

    private List<DanceAgeOption> options;
    /**
     * Stays at its default of 0 when no option's value equals selectValue, so the first option is
     * highlighted; for example, values 1, 3, 5 with selectValue 4 highlight value 1.
     */
    private int selectedPosition;
    private OnItemClickListener onItemClickListener;
    public interface OnItemClickListener {
        void onItemClick(int position, int value);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * No range check is done; an index outside the list highlights nothing, and every row is
     * redrawn.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public DanceAgeAdapter(List<DanceAgeOption> options, int selectValue) {
        this.options = options;
        // Stops at the first match, so with duplicate values the earliest one is selected.
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).getValue() == selectValue){
                this.selectedPosition = i;
                break;
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dance_age_grid, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final DanceAgeOption option = options.get(position);
        holder.tvOption.setText(option.getText());
        // Setting the selected state lets any state-based styling in the item layout react, in
        // addition to the explicit background below.
        holder.itemView.setSelected(selectedPosition == position);
        // Both branches set the background and the icon, so a recycled row never keeps a previous
        // highlight.
        if (selectedPosition == position){
            holder.itemView.setBackgroundResource(R.drawable.bg_dance_age_selected);
            holder.iv_check.setVisibility(View.VISIBLE);

        }else {
            holder.itemView.setBackgroundResource(R.drawable.bg_dance_age_normal);
            holder.iv_check.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position, option.getValue());
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvOption;
        ImageView iv_check;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvOption = itemView.findViewById(R.id.tv_dance_age);
            iv_check = itemView.findViewById(R.id.iv_check);
        }
    }
}
