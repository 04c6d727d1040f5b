/*
 * Builds a centred consent dialog that cannot be cancelled, whose body is HTML text with links to
 * the user agreement and privacy policy pages, both URLs taken from UrlUtils. At construction the
 * window is sized from the screen, and the layout is inflated and wired. Each of the confirm,
 * cancel and close controls reports to the listener set through setInterfaceListener and then
 * dismisses the dialog. Only the String constructor does this setup.
 */
package com.nordavia.ai.view.main.login.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.nordavia.ai.R;
import com.nordavia.ai.utils.TextUtils;
import com.nordavia.ai.utils.UrlUtils;

public class FirstPrivacyDialog extends Dialog {
    private InterfaceListener interface_listener;
    /**
     * Dialog height in dp. Instance initializers run right after super returns, so the constructor
     * body already reads 210 here.
     */
    private int height = 210;

    private static final String KEY_URL = "url";
    private static final String HTIME_A = "<a href=\"";

    public FirstPrivacyDialog(Context context) {
        // A null literal cannot be an int, so this picks the String constructor and keeps the
        // layout's own confirm text.
        this(context, null);
    }

    public FirstPrivacyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public FirstPrivacyDialog(Context context, String sureText) {
        super(context, R.style.TrainingDialogTheme);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height2 = wm.getDefaultDisplay().getHeight();

        Window dialogWindow = this.getWindow();
        if (null != dialogWindow) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.CENTER;

            // Portrait takes 90% of the screen width and landscape takes 50%: a 1080 px wide
            // portrait screen gives (int)(1080 * 0.9) = 972 px.
            if (height2 > width) {
                lp.width = (int) (width * 0.9); // 宽度
            } else {
                lp.width = (int) (width * 0.5); // 宽度
            }

            // dp2px scales by display density, so 210 dp becomes 630 px at density 3.
            lp.height = ConvertUtils.dp2px(height);
            dialogWindow.setAttributes(lp);

            // Swaps the window's default background for a transparent one, so only the inflated
            // content is drawn.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // 填充弹窗内容
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_first_privace, null);

        TextView tvContent= v.findViewById(R.id.tv_dialog_content);

        String s = "我们非常重视您的个人信息及隐私保护，将以严格的数据安全措施保护您的个人信息安全。为了更好的保障您的个人权益，在您使用舞界AI服务之前，请务必认真阅读下列全部条款，以便了解我们如何向您提供服务、保障您的合法权益，如何收集、使用、存储、管理您的相关个人信息，以及对您提供的相关信息保护方式等。详细请查看<a href=\"" + UrlUtils.getUserAgreementUrl() + "\">《用户协议》</a>和<a href=\"" + UrlUtils.getPrivacyPolicyUrl() + "\">《隐私协议》</a>";

        tvContent.setLinksClickable(true);
        // LinkMovementMethod lets taps on link spans in this text be handled.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        // Html.fromHtml turns the anchor tags into link spans before the text is set.
        tvContent.setText(TextUtils.getClickableHtml(Html.fromHtml(s)));

        AppCompatTextView brnSure = v.findViewById(R.id.btn_sure);
        if (!android.text.TextUtils.isEmpty(sureText)) {
            brnSure.setText(sureText);
        }
        brnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, a tap here does nothing and the dialog stays open.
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
                if (null != interface_listener) {
                    // The close icon reports a cancel, the same as the cancel button.
                    interface_listener.onCancelClick();
                    dismiss();
                }
            }
        });
        // Neither the back key nor a touch outside closes the dialog.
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
