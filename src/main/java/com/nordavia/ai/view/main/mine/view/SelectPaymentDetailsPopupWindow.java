/*
 * A PopupWindow that works in two ways. The first constructor inflates any given layout as a
 * full-width popup. The Builder constructor inflates the payment-details layout, fills a vertical
 * list with four record types, and passes the builder's current position and select listener to
 * the adapter. After setting default sizes, it applies any non-zero height, width and animation
 * from the builder. Builder collects options through chained setters, and build() passes itself
 * and its popType to that constructor.
 */
package com.nordavia.ai.view.main.mine.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.R;
import com.nordavia.ai.adapter.SelectPaymentDetailsPopupAdapter;
import com.nordavia.ai.model.mine.SelectPaymentDetailsListItem;

import java.util.ArrayList;
import java.util.List;

public class SelectPaymentDetailsPopupWindow extends PopupWindow {

    Context context;
    private LayoutInflater layoutInflater = null;
    /**
     * Returned by the getContentView override; each constructor sets it.
     */
    private View contentView;



    private List<SelectPaymentDetailsListItem> items;
    private int popType;
    private RecyclerView rv_select;
    private SelectPaymentDetailsPopupAdapter selectPaymentDetailsPopupAdapter;

    /**
     * Plain mode: the caller's layout, full width, wrapped height, transparent background, with no
     * list set up.
     */
    public SelectPaymentDetailsPopupWindow(Context context, int xmlId) {
        super(context);
        this.context = context;
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(xmlId, null);

        //设置弹出窗体的View
        this.setContentView(contentView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

    }

    public  SelectPaymentDetailsPopupWindow(Context context, Builder builder,int popType){
        super(context);
        this.context = context;
        this.popType = popType;

        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.popuwindow_select_payment_details, null);

        rv_select = contentView.findViewById(R.id.rv_select);
        rv_select.setLayoutManager(new LinearLayoutManager(context));

        items = new ArrayList<>();
        // The numeric codes run 0, 2, 1, 4, so list position differs from code: position 1 is
        // ASSIGN_TASKS with code 2.
        items.add(new SelectPaymentDetailsListItem(0,"ALL",context.getString(R.string.txt_all_type)));
        items.add(new SelectPaymentDetailsListItem(2,"ASSIGN_TASKS","布置任务"));
        items.add(new SelectPaymentDetailsListItem(1,"FREE_PRACTISE","自由练习"));
        items.add(new SelectPaymentDetailsListItem(4,"INVITE_REWARD","邀请奖励"));

        // The builder's position is 0 unless set, and the listener is null unless set.
        selectPaymentDetailsPopupAdapter = new SelectPaymentDetailsPopupAdapter(context, items, builder.currentSelectPaymentDetailsPosition,
                builder.onSelectListener);

        rv_select.setAdapter(selectPaymentDetailsPopupAdapter);

        //设置弹出窗体的View
        this.setContentView(contentView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);


        // Zero means "keep the default", so only non-zero builder values override. A negative
        // constant such as MATCH_PARENT (-1) counts as non-zero and is applied.
        if (builder.heigh != 0){
            this.setHeight(builder.heigh);
        }
        if (builder.with != 0){
            this.setWidth(builder.with);
        }
        if (builder.animationStyle != 0){
            this.setAnimationStyle(builder.animationStyle);
        }

    }

    ClickCancel clickCancel;
    public  void setCancelLister(ClickCancel clickCancel){
        this.clickCancel = clickCancel;
    }

    public interface  ClickCancel{
        void clickCancel();
        void clickShare();
    }

    /**
     * Returns the inflated view kept by this class.
     */
    @Override
    public View getContentView() {
        return contentView;
    }

    /**
     * Each setter stores one value and returns the same builder for chaining.
     */
    public static class Builder{
        public Context mcontext;
        public int resid;
        public int heigh;
        public int with;
        public int animationStyle;
        public int backgroud;
        public  boolean focousable;
        public  boolean outsidetouchable;
        public boolean touchable;
        public int maxHeight;
        public SelectPaymentDetailsPopupAdapter.OnSelectListener onSelectListener;
        public int currentSelectPaymentDetailsPosition;
        public int popType;





        public  Builder(Context context){
            this.mcontext = context;
        }

        public  Builder  setContentLayout(int resid){
            this.resid = resid;
            return  this;
        }


        public  Builder setHeigh(int heigh){
            this.heigh = heigh;
            return this;
        }
        public  Builder setWith(int with){
            this.with = with;
            return  this;
        }
        public  Builder setAnimation(int animationStyle){
            this.animationStyle = animationStyle;
            return  this;
        }
        public  Builder setBackGroud(int backgroud){
            this.backgroud = backgroud;
            return this;
        }
        public Builder setFocousable(boolean focousable){
            this.focousable = focousable;
            return this;
        }
        public Builder setOutsideTouchable(boolean touchable){
            this.outsidetouchable = touchable;
            return this;
        }
        public Builder setTouchable(boolean touchable){
            this.touchable = touchable;
            return this;
        }
        /**
         * This int overload of setTouchable stores maxHeight, not touchable.
         */
        public Builder setTouchable(int maxHeight){
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder setPopType(int popType){
            this.popType = popType;
            return this;
        }

        public Builder setCurrentSelectPaymentDetailsPosition(int currentSelectPaymentDetailsPosition) {
            this.currentSelectPaymentDetailsPosition = currentSelectPaymentDetailsPosition;
            return this;
        }

        public Builder setOnSelectListener(SelectPaymentDetailsPopupAdapter.OnSelectListener onSelectListener) {
            this.onSelectListener = onSelectListener;
            return this;
        }

        public SelectPaymentDetailsPopupWindow build(){

            // popType is passed both inside the builder and as a separate argument.
            return  new SelectPaymentDetailsPopupWindow(mcontext,this,popType);
        }




    }
}
