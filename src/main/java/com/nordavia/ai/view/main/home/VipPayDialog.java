/*
 * Builds a centred payment confirmation dialog of fixed height that the user cannot cancel. All
 * setup happens in the String constructor: it sizes the window from the screen, inflates
 * dialog_vip_pay and wires the confirm and close controls. Confirm calls the listener's
 * onSubmitClick and then dismisses, while close only dismisses. The caller should set the listener
 * with setInterfaceListener before showing the dialog.
 */
package com.nordavia.ai.view.main.home;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.blankj.utilcode.util.ConvertUtils;
import com.nordavia.ai.R;

public class VipPayDialog extends Dialog {

    /**
     * Dialog height in dp, converted to pixels in the constructor. For example, 210dp at a density
     * of 3 gives 630px.
     */
    private int height = 210;
    private InterfaceListener interface_listener;

    public VipPayDialog(Context context) {
        // null fits only the String overload, because an int cannot be null, so this constructor
        // builds the full layout. The (Context, int) constructor sets a theme but inflates no
        // content.
        this(context, null);
    }

    public VipPayDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public VipPayDialog(Context context, String msg) {
        super(context, R.style.TrainingDialogTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager WM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = WM.getDefaultDisplay().getWidth();
        // This local screen height hides the field of the same name. It only picks the width by
        // orientation: a 1080x2340 portrait screen gives 864px (80%), and a 2340x1080 landscape
        // screen gives 1170px (50%).
        int height = WM.getDefaultDisplay().getHeight();

        Window window = this.getWindow();

        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            if (height > width) {
                lp.width = (int) (width * 0.8); // 宽度
            } else {
                lp.width = (int) (width * 0.5); // 宽度
            }

            lp.height = ConvertUtils.dp2px(this.height); // 高度
            window.setAttributes(lp);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        LayoutInflater inflater = LayoutInflater.from(context);

        //提取View中的布局
        View v = inflater.inflate(R.layout.dialog_vip_pay, null);

        Button btn_sure = v.findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, tapping confirm calls nothing and leaves the dialog open.
                if (null != interface_listener) {
                    interface_listener.onSubmitClick();
                    dismiss();
                }
            }
        });

        ImageView iv_close = v.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The back key and taps outside the dialog cannot close it; only iv_close or a confirm
        // with a listener set can.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(v);
    }

    public interface InterfaceListener {
        void onSubmitClick();
    }

    public void setInterfaceListener(InterfaceListener listener) {
        interface_listener = listener;
    }

}
