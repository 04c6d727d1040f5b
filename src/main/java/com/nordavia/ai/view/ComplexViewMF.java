/*
 * Builds each scrolling marquee row from one registration record by inflating a fresh row layout
 * and filling in the student's name, how long ago they signed up, a circular avatar and the
 * organisation name.
 */
package com.nordavia.ai.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_network.bean.GameInfoResp;
import com.gongwen.marqueen.MarqueeFactory;

public class ComplexViewMF extends MarqueeFactory<RelativeLayout, GameInfoResp.RegistrationsBean> {

    private LayoutInflater inflater;

    public ComplexViewMF(Context mContext) {
        super(mContext);
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RelativeLayout generateMarqueeItemView(GameInfoResp.RegistrationsBean data) {
        // A new row is inflated with no parent for every record, so rows are never reused and each
        // data item gets its own view.
        RelativeLayout mView = (RelativeLayout) inflater.inflate(R.layout.item_home_game_registration, null);
        TextView topTv = mView.findViewById(R.id.top_tv);
        TextView topAgoTimeTv = mView.findViewById(R.id.top_ago_time_tv);
        ImageView topImg = mView.findViewById(R.id.top_img);
        topTv.setText(data.getStudent_name());
        topAgoTimeTv.setText(data.getStudent_time_ago() + "已报名");
        ImageLoaderManager.getInstance().displayImageForCircle(topImg, data.getStudent_icon());
        TextView bottomTv = mView.findViewById(R.id.bottom_tv);
        bottomTv.setText(data.getOrg_name());
        return mView;
    }

}
