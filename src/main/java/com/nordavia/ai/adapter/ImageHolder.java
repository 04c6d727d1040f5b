/*
 * Holds a RecyclerView row whose whole item view is an ImageView; the constructor casts it, so any
 * other view type throws ClassCastException.
 */
package com.nordavia.ai.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class ImageHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;

    public ImageHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView;
    }
}
