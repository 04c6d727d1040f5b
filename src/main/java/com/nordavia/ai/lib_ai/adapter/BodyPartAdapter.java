/*
 * Binds a list of body-part results to rows inflated from item_body_part_score, filling in name,
 * score, rating, problem, standard and deviation text for each part. The numeric score picks one
 * of four bands, and that band's color is shared by the score text, the deviation-angle text and
 * the arc, with a matching background drawable on the level tag. The adapter keeps the list
 * reference it was given, so changes to that list show only after the caller notifies the adapter.
 */
package com.nordavia.ai.lib_ai.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.lib_ai.R;
import com.nordavia.ai.lib_ai.view.ArcProgressView;
import com.nordavia.ai.lib_network.bean.ActionGetNewReport;

import java.util.List;

public class BodyPartAdapter extends RecyclerView.Adapter<BodyPartAdapter.ViewHolder> {
    private List<ActionGetNewReport.PartsBean> bodyParts;

    public BodyPartAdapter(List<ActionGetNewReport.PartsBean> bodyParts) {
        this.bodyParts = bodyParts;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_body_part_score, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ActionGetNewReport.PartsBean part = bodyParts.get(position);
        holder.partName.setText(part.getName());

        holder.score.setText(String.valueOf(part.getScore()));
        holder.scoreLevel.setText(part.getRating());
        holder.angleDesc.setText(part.getProblem());
        holder.solution.setText(part.getStandard());
        holder.angleDegree.setText(part.getDeviation_angle());
        // The score string is parsed again to choose a band, so a score that is not a plain
        // integer throws NumberFormatException here and the row is not bound.
        int score = Integer.parseInt(part.getScore()) ;
        int levelTagColor ;

        int textColor ;
        // Bands are checked from the top down: 90 and above is green, 80–89 blue, 60–79 orange,
        // and anything lower (including negatives) red; for example, 85 fails the first test and
        // stops at the second.
        if (score >= 90) {
            levelTagColor = R.drawable.bg_level_tag_green;

            textColor = Color.parseColor("#00CEC1");
        } else if (score >= 80) {
            levelTagColor = R.drawable.bg_level_tag_blue;

            textColor = Color.parseColor("#619BFF");
        } else if (score >= 60) {
            levelTagColor = R.drawable.bg_level_tag_orange;
            textColor = Color.parseColor("#FF6B00");
        } else {
            levelTagColor = R.drawable.bg_level_tag_red;
            textColor = Color.parseColor("#FF5672");
        }
        // The arc gets start, current and end angles from the part, then takes the band color so
        // it matches the score text.
        holder.iv_angle_icon.setAngleProgress(part.getAngle_start(), part.getAngle_current(), part.getAngle_end());
        holder.iv_angle_icon.setProgressColor(textColor);
        holder.score.setTextColor(textColor);
        holder.scoreLevel.setBackgroundResource(levelTagColor);
        holder.angleDegree.setTextColor(textColor);
    }

    @Override
    public int getItemCount() {
        return bodyParts.size();
    }

    /**
     * Looks up each row's child views once when the row is inflated, so binding a recycled row
     * does no further view searches.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView partName, score, scoreLevel, angleDesc, solution,angleDegree;
        ArcProgressView iv_angle_icon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            partName = itemView.findViewById(R.id.tv_part_name);
            score = itemView.findViewById(R.id.tv_part_score);
            scoreLevel = itemView.findViewById(R.id.tv_score_level);
            angleDesc = itemView.findViewById(R.id.tv_angle_desc);
            solution = itemView.findViewById(R.id.tv_angle_solution);
            angleDegree = itemView.findViewById(R.id.tv_angle_degree1);
            iv_angle_icon = itemView.findViewById(R.id.iv_angle_icon);
        }
    }
}
