/*
 * A reusable prompt dialog with a title, a message, a cancel ("miss") button and a confirm
 * ("sure") button, built on DialogFragment. Callers configure it through chained setters before
 * showing it. onCreateDialog then inflates the layout, sizes the window and copies the stored
 * text, listeners and visibility into the views in findView. Buttons with no listener, and the
 * optional close icon, only dismiss the dialog. onDismiss passes the event on to an optional
 * listener.
 */
package com.nordavia.ai.lib_commin_ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.nordavia.ai.lib_commin_ui.utils.NoDoubleClickListener;

/**
 * 提示框
 */

public class PromptDialogFragment extends DialogFragment {

    /**
     * Set only by the Context constructor; getStringStr and the inflater both depend on it, so the
     * resource-id setters need an instance built that way.
     */
    Context context;

    private String title;
    private String content;
    private String miss;
    private String sure;
    private LayoutInflater inflater;
    private OnDismissListener onDismissListener;
    private OnDialogInit onDialogInit;
    private View.OnClickListener missClickListener;
    private View.OnClickListener sureClickListener;
    private Dialog dialog;
    /**
     * Read only when onCreateDialog inflates the layout, so change it before showing. A
     * replacement layout must contain an AppCompatTextView with id log_out_miss, because findView
     * uses that button without a null check.
     */
    private int layoutId = R.layout.dialog_prompts;
    /**
     * View.VISIBLE is 0, and findView applies only non-zero values, so leaving these at VISIBLE
     * keeps whatever visibility the layout itself declares.
     */
    private int sureVisibility = View.VISIBLE;
    private int missVisibility = View.VISIBLE;
    TextView tv_dialog_title;
    TextView tv_dialog_content;
    AppCompatTextView miss_button;
    AppCompatTextView sure_button;
    private ImageView iv_close;

    private int height = 210;

    public PromptDialogFragment() {
    }

    /**
     * The inflater built here is the marker onCreate checks to tell a caller-built instance from
     * one the system recreated.
     */
    public PromptDialogFragment(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system: what the constructor set is gone, so the copy is dropped unseen.
        if (inflater == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stored in the field so that findViewById and initDialog can reach the views and window
        // of this dialog.
        dialog = new Dialog(getActivity(), R.style.bottom_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(inflater.inflate(layoutId, null));

        dialog.setCanceledOnTouchOutside(false); // 外部点击不取消
        // initDialog runs first because it only needs the window; findView then binds the views
        // that setContentView has just attached.
        initDialog();
        findView();
        return dialog;
    }

    public void findView() {
        tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
        tv_dialog_content = (TextView) findViewById(R.id.tv_dialog_content);
        miss_button = (AppCompatTextView) findViewById(R.id.log_out_miss);
        sure_button = (AppCompatTextView) findViewById(R.id.log_out_sure);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        // An empty or null title hides the title view completely rather than leaving a blank line.
        if (tv_dialog_title != null) {
            if (!TextUtils.isEmpty(title)) {
                tv_dialog_title.setVisibility(View.VISIBLE);
                tv_dialog_title.setText(title);
            } else {
                tv_dialog_title.setVisibility(View.GONE);
            }
        }

        if (tv_dialog_content != null) {
            // With no content set, the view keeps the text declared in the layout.
            if (!TextUtils.isEmpty(content)) {
                tv_dialog_content.setText(content);
            }
        }

        if (missClickListener != null) {
            miss_button.setOnClickListener(missClickListener);
        } else {
            miss_button.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View view) {
                    dismiss();
                }
            });
        }

        if (sure_button != null) {
            if (sureClickListener != null) {
                sure_button.setOnClickListener(sureClickListener);
            } else {
                sure_button.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View view) {
                        dismiss();
                    }
                });
            }
            if (!TextUtils.isEmpty(sure)) {
                sure_button.setText(sure);
            }
            // Skipping 0 (VISIBLE) means only GONE or INVISIBLE override the layout; for example,
            // setSureVisibility(View.GONE) gives 8, which is applied.
            if (sureVisibility != 0) {
                sure_button.setVisibility(sureVisibility);
            }
        }

        if (miss_button != null) {
            if (missVisibility != 0) {
                miss_button.setVisibility(missVisibility);
            }
        }

        if (!TextUtils.isEmpty(miss)) {
            miss_button.setText(miss);
        }

        // Called after every view is bound and filled, so the callback can use setTextById or
        // findViewById to override anything set above.
        if (onDialogInit != null) {
            onDialogInit.onInit();
        }

        // The close icon is optional; layouts without iv_close simply have no close control.
        if (iv_close != null) {
            iv_close.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    dismiss();
                }
            });
        }

    }

    /**
     * 设置相关id的内容
     *
     * @param id
     * @param text
     */
    public void setTextById(int id, String text) {
        // Does nothing until onCreateDialog has run, because findViewById returns null before
        // then. Call it from OnDialogInit or after showing. The view found must be a TextView, or
        // the cast fails.
        View view = findViewById(id);
        if (view != null) {
            TextView textView = (TextView) view;
            textView.setText(text);
        }
    }

    public PromptDialogFragment setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public PromptDialogFragment setLayoutHeight(int layoutId) {
        this.height = layoutId;
        return this;
    }

    public PromptDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public PromptDialogFragment setTitle(int id) {
        this.title = getStringStr(id);
        return this;
    }

    public PromptDialogFragment setContent(int id) {
        this.content = getStringStr(id);
        return this;
    }

    public PromptDialogFragment setContent(String content) {
        this.content = content;
        return this;
    }

    public PromptDialogFragment setMissOnClickListener(View.OnClickListener missClickListener) {
        this.missClickListener = missClickListener;
        return this;
    }

    public PromptDialogFragment setSureOnClickListener(View.OnClickListener sureClickListener) {
        this.sureClickListener = sureClickListener;
        return this;
    }

    public PromptDialogFragment setMissText(int id) {
        this.miss = getStringStr(id);
        return this;
    }

    public PromptDialogFragment setSureText(int id) {
        this.sure = getStringStr(id);
        return this;
    }

    public PromptDialogFragment setSureText(String sure) {
        this.sure = sure;
        return this;
    }

    /**
     * Resolves through the constructor's context rather than the fragment's, so these setters work
     * before the fragment is attached.
     */
    String getStringStr(int id) {
        return context.getString(id);
    }

    public PromptDialogFragment setSureVisibility(int sureVisibility) {
        this.sureVisibility = sureVisibility;
        return this;
    }

    public PromptDialogFragment setMissVisibility(int missVisibility) {
        this.missVisibility = missVisibility;
        return this;
    }

    public PromptDialogFragment setDialogDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public PromptDialogFragment setInitListener(OnDialogInit onDialogInit) {
        this.onDialogInit = onDialogInit;
        return this;
    }

    private void initDialog() {
        // Width follows orientation. A portrait 1080x1920 display gives 1080 * 0.9 = 972 px. A
        // landscape 1920x1080 display gives 1920 * 0.5 = 960 px. The height always wraps the
        // content.
        WindowManager wm = (WindowManager) (getActivity().getSystemService(Context.WINDOW_SERVICE));
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        Window window = dialog.getWindow();

        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            if (height > width) {
                lp.width = (int) (width * 0.9);
            } else {
                lp.width = (int) (width * 0.5);
            }
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            //弹出框的高度
            window.setAttributes(lp);
            //设置无边框样式
            window.setBackgroundDrawable(new ColorDrawable(0));

        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The superclass handles its own dismiss work first; the caller's listener then receives
        // the same DialogInterface.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismissListener(dialog);
        }
    }

    /**
     * Looks up views only inside the dialog's content, and returns null while no dialog has been
     * created.
     */
    public View findViewById(int id) {
        if(dialog != null) {
            return dialog.findViewById(id);
        }
        return null;
    }


    public interface OnDismissListener {
        void onDismissListener(DialogInterface dialogInterface);
    }

    public interface OnDialogInit {
        void onInit();
    }

}
