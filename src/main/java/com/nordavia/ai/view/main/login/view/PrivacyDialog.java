/*
 * Builds a centred consent dialog that cannot be cancelled, from a fixed layout sized to the
 * screen at construction. The confirm and cancel buttons report to the listener set through
 * setInterfaceListener and then dismiss the dialog. The close icon only dismisses, and the two
 * agreement labels open the user agreement and privacy policy in a web view through UrlUtils. All
 * of this setup lives in the String constructor.
 */
package com.nordavia.ai.view.main.login.view;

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
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.nordavia.ai.R;
import com.nordavia.ai.utils.UrlUtils;

public class PrivacyDialog extends Dialog {
    private InterfaceListener interface_listener;
    /**
     * Height in dp, read by the constructor body after this field initializer has run.
     */
    private int height = 210;

    private static final String KEY_URL = "url";


    public PrivacyDialog(Context context) {
        // null cannot convert to int, so this resolves to the String constructor and keeps the
        // layout's own confirm text.
        this(context, null);
    }

    public PrivacyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public PrivacyDialog(Context context, String sureText) {
        super(context, R.style.TrainingDialogTheme);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height2 = wm.getDefaultDisplay().getHeight();

        Window dialogWindow = this.getWindow();
        if (null != dialogWindow) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.CENTER;

            // Portrait uses 80% of the screen width and landscape 50%: a landscape screen 1920 px
            // wide gives (int)(1920 * 0.5) = 960 px.
            if (height2 > width) {
                lp.width = (int) (width * 0.8); // 宽度
            } else {
                lp.width = (int) (width * 0.5); // 宽度
            }

            // dp2px scales by display density, so 210 dp becomes 630 px at density 3.
            lp.height = ConvertUtils.dp2px(height);
            dialogWindow.setAttributes(lp);

            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // 填充弹窗内容
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_privace, null);
        AppCompatTextView brnSure = v.findViewById(R.id.btn_sure);
        if (!TextUtils.isEmpty(sureText)) {
            brnSure.setText(sureText);
        }
        brnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, the confirm tap does nothing and the dialog stays open.
                if (null != interface_listener) {
                    interface_listener.onSubmitClick();
                    dismiss();
                }
            }
        });

        AppCompatTextView btnCancel = v.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != interface_listener) {
                    interface_listener.onCancelClick();
                    dismiss();
                }
            }
        });
        ImageView ivClose = v.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This icon dismisses without calling onCancelClick, so it also works when no
                // listener is set.
                dismiss();
            }
        });

        v.findViewById(R.id.tv_user_xieyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a label does not dismiss the dialog.
                UrlUtils.goToWebView(getContext(), UrlUtils.getUserAgreementUrl());
            }
        });

        v.findViewById(R.id.tv_user_yinsi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UrlUtils.goToWebView(getContext(), UrlUtils.getPrivacyPolicyUrl());
            }
        });
        // The back key and touches outside are ignored, so closing goes through the buttons or the
        // icon.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(v);
    }

    public void setInterfaceListener(InterfaceListener interface_listener) {
        this.interface_listener = interface_listener;
    }

    public interface InterfaceListener {
        void onSubmitClick();

        void onCancelClick();
    }
}
