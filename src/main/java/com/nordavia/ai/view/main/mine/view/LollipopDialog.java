/*
 * A bottom-sheet dialog, 300dp tall, with a three-column grid of four filter names. The set of
 * names depends on FragmentType: "0" gives one set and any other value gives the other. Tapping an
 * entry marks it as the only selected one and reports the whole list and the tapped index to the
 * listener. The views are built in onCreate, so the grid and list exist only after the dialog has
 * first been shown.
 */
package com.nordavia.ai.view.main.mine.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_commin_ui.utils.QuestionImageGridSpaceItemDecoration;
import com.nordavia.ai.lib_common_utils.DeviceUtil;
import com.nordavia.ai.lib_network.bean.LollipopTypeBean;
import com.nordavia.ai.view.main.mine.adapter.LollipopTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class LollipopDialog extends Dialog {

    /**
     * Created in initAdapter and shared with the adapter and the listener callback, so the click
     * flags set here are what both of them see.
     */
    private List<LollipopTypeBean> mlist;

    private LollipopTypeAdapter typeAdapter;//圆点类型适配器


    private RecyclerView  recyclerView;//圆点类型列子


    private LillpopTypeListener typeListener;//圆点类型监听事件

    /**
     * Compared with "0" in setTypeList, so it must not be null.
     */
    private String FragmentType; // 圆点获取0 使用1
    private Context context;


    public LollipopDialog(Context context,String FragmentType,LillpopTypeListener typeListener) {
        super(context, R.style.DialogSlideAnimation);
        this.typeListener = typeListener;
        this.context = context;
        this.FragmentType = FragmentType;

    }


    @Override
    protected void onCreate(Bundle mbundle) {
        super.onCreate(mbundle);
        // Building happens in onCreate, which Dialog runs on the first show, not in the
        // constructor.
        initView(context);
    }

    private void initView(Context context) {
        // The title feature must be requested before setContentView, or Android throws.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉默认标题
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_lollipop_item, null);
        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;//gravity坐标默认在中间
            params.width = WindowManager.LayoutParams.MATCH_PARENT; //宽度布满全屏
            // The fixed 300dp height is converted to pixels for this device.
            params.height = DeviceUtil.dp2px(context, 300); //高度300dp
            window.setAttributes(params);
            // A transparent background lets the MATCH_PARENT width reach the screen edges.
            window.setBackgroundDrawableResource(android.R.color.transparent);// 设置一个透明背景色, 否则可能无法充满全屏
        }
        ImageView iv_loliipop_dialog_delete_icon = view.findViewById(R.id.iv_loliipop_dialog_delete_icon);

        iv_loliipop_dialog_delete_icon.setOnClickListener(v -> dismiss());

        recyclerView = view.findViewById(R.id.ry_lollipop_dialog_view);
        initAdapter(context);
    }
    /**
     * Each call adds another spacing decoration and rebuilds the list, so it is meant to run once,
     * from initView.
     */
    public void initAdapter(Context context) {
        GridLayoutManager gridlyaoutManager = new GridLayoutManager(context,3);
        gridlyaoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridlyaoutManager);
        recyclerView.addItemDecoration(new QuestionImageGridSpaceItemDecoration(context, 10));//设置RecycleView 子项的间隔
        mlist = new ArrayList<>();
        mlist.addAll(setTypeList());
        typeAdapter = new LollipopTypeAdapter(mlist, context);
        recyclerView.setAdapter(typeAdapter);
        typeAdapter.setOnItemChildClickListener(i -> {
            // Selection is updated before the listener runs, so the list it receives already has
            // the tapped entry flagged.
            changTypeClick(mlist.get(i).getName());
            typeListener.setTempText(mlist,i);
        });

    }
    public  interface  LillpopTypeListener{
        void  setTempText(List<LollipopTypeBean> mlist,int i);
    }
    public void  setLillpopTypeListener(LillpopTypeListener typeListener){
        this.typeListener = typeListener;
    }

    /**
     * Returns four new entries, all unselected.
     */
    private List<LollipopTypeBean> setTypeList() {
        List<LollipopTypeBean> mlist = new ArrayList<>();
        if (FragmentType.equals("0")){//获取点数类型
            for (int i = 0 ;i<4;i++){
                LollipopTypeBean lollipopTypeBean = new LollipopTypeBean();
                if (i == 0){
                    lollipopTypeBean.setName("全部");
                }else if(i == 1){
                    lollipopTypeBean.setName("自由练习");
                }else if(i == 2){
                    lollipopTypeBean.setName("作业练习");
                }else {
                    lollipopTypeBean.setName("邀请奖励");
                }
                lollipopTypeBean.setClick(false);
                mlist.add(lollipopTypeBean);
            }
        }else {//消费点数类型
            for (int i = 0 ;i<4;i++){
                LollipopTypeBean lollipopTypeBean = new LollipopTypeBean();
                if (i == 0){
                    lollipopTypeBean.setName("全部");
                }else if(i == 1){
                    lollipopTypeBean.setName("线上兑换");
                }else if(i == 2){
                    lollipopTypeBean.setName("线下兑换");
                }else {
                    lollipopTypeBean.setName("过期未使用");
                }
                lollipopTypeBean.setClick(false);
                mlist.add(lollipopTypeBean);
            }
        }
        return mlist;
    }
    public void changTypeClick(String name) {
        for (int i = 0; i < mlist.size(); i++) {
            LollipopTypeBean type = mlist.get(i);
            // Matching uses contains. None of the four fixed names contains another, so tapping
            // "自由练习" flags only that entry and clears the other three.
            if (name.contains(type.getName())) {
                type.setClick(true);
            } else {
                type.setClick(false);
            }
        }
        // The null check covers a call made before the adapter has been built.
        if (typeAdapter != null) {
            typeAdapter.notifyDataSetChanged();
        }
    }
}
