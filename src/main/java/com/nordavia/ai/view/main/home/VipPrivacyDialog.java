/*
 * Builds a centred VIP consent dialog that uses the same window sizing as the payment dialog and
 * inflates dialog_vip_privacy. Confirm and cancel forward to the matching listener method and then
 * dismiss. iv_close dismisses without telling the listener. Two text views open web pages through
 * UrlUtils, using the dialog's own context. A non-empty msg replaces the confirm button's label.
 */
package com.nordavia.ai.view.main.home;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.nordavia.ai.R;
import com.nordavia.ai.utils.UrlUtils;

public class VipPrivacyDialog extends Dialog {

    private final static String KEY_URL = "url";

    /**
     * Fixed dialog height in dp, converted with dp2px. For example, 210dp at a density of 2 gives
     * 420px.
     */
    private int height = 210;
    private InterfaceListener interface_listener;

    public VipPrivacyDialog(Context context) {
        // null resolves to the String overload, so the full layout is built and the confirm button
        // keeps the label from the layout.
        this(context, null);
    }

    public VipPrivacyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public VipPrivacyDialog(Context context, String msg) {
        super(context, R.style.TrainingDialogTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager WM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = WM.getDefaultDisplay().getWidth();
        // Screen height that hides the field. It is used only to compare against the width:
        // portrait 720x1280 gives a width of 576px, and landscape 1280x720 gives 640px.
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
        View v = inflater.inflate(R.layout.dialog_vip_privacy, null);

        Button btn_sure = v.findViewById(R.id.btn_sure);
        // A null or empty msg leaves the label defined in the layout in place.
        if (!TextUtils.isEmpty(msg)) {
            btn_sure.setText(msg);
        }
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal depends on the listener; with none set, confirm does nothing and the
                // dialog stays open.
                if (null != interface_listener) {
                    interface_listener.onSubmitClick();
                    dismiss();
                }
            }
        });

        Button btn_cancel = v.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel follows the same rule, so without a listener the dialog can be left only
                // through iv_close.
                if (null != interface_listener) {
                    interface_listener.onCancelClick();
                    dismiss();
                }
            }
        });

        ImageView iv_close = v.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without any callback, so the listener cannot tell a close apart from the
                // dialog never being answered.
                dismiss();
            }
        });

        TextView tv_vip_privacy1 = v.findViewById(R.id.tv_vip_privacy1);
        tv_vip_privacy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page address comes from UrlUtils, and the web view is started from the
                // dialog's context.
                UrlUtils.goToWebView(getContext(), UrlUtils.getVipMemberUrl());
            }
        });

        TextView tv_vip_privacy2 = v.findViewById(R.id.tv_vip_privacy2);
        tv_vip_privacy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlUtils.goToWebView(getContext(), UrlUtils.getVipRenewUrl());
            }
        });

        // Back presses and taps outside are ignored, which forces an explicit choice.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(v);
    }

    /**
     * Both methods run before the dialog dismisses itself.
     */
    public interface InterfaceListener {
        void onSubmitClick();

        void onCancelClick();
    }

    public void setInterfaceListener(InterfaceListener listener) {
        interface_listener = listener;
    }

}
