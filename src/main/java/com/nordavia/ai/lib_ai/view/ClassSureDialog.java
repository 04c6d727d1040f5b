/*
 * A confirmation dialog that cannot be cancelled by back press or outside taps, built from an
 * inflated layout holding a title, a message, an optional confirm button, an optional cancel
 * button and a close icon. The constructor sizes the window, makes its background transparent,
 * fills in the texts and wires the click handlers. Each handler reads the listener at click time,
 * so setInterfaceListener may be called after construction but before the user taps. The confirm
 * handler never dismisses the dialog itself. The close icon always dismisses before it notifies
 * the listener.
 */
package com.nordavia.ai.lib_ai.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordavia.ai.lib_ai.R;

public class ClassSureDialog extends Dialog {
    private int height = 210;
    /**
     * Null until setInterfaceListener is called; every click handler checks it before calling
     * back.
     */
    private InterfaceListener interface_listener;
    private final ImageView iv_close;

    public ClassSureDialog(Context context, String title, String content, String btnSure, String btnCancel, boolean sureVisible, boolean cancelVisible) {
        super(context, R.style.TrainingDialogTheme2);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Only the screen height is used below, to size the dialog in landscape.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth(); // 屏幕宽度（像素）
        // This is the height in the current orientation, so in landscape it is the short side of
        // the screen.
        int height = wm.getDefaultDisplay().getHeight(); // 屏幕高度（像素）

        Window window = getWindow();

        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (isLandscape(context)) {
                // In landscape the width is tied to the screen's short side: a 2340x1080 display
                // rotated gives a height of 1080, so the dialog is 1100 px wide and centred.
                lp.width = height + 20;
            } else {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            }
            // The window fills the height and the layout's own content handles vertical placement,
            // together with the centre gravity.
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;

            // 设置全屏FLAGS
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // 去除标题栏
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // A colour value of 0 is fully transparent, so only the inflated layout's own
            // background is visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
            // The edits above go to the window only once the attributes are set back here.
            window.setAttributes(lp);
        }

        // Inflated without a parent, so the root's layout params are dropped and the window params
        // above govern the size.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_out_class, null);

        TextView tv_title = view.findViewById(R.id.tv_dialog_title);
        TextView tv_content = view.findViewById(R.id.tv_dialog_content);
        tv_title.setText(title);
        tv_content.setText(content);

        TextView tv_submit = view.findViewById(R.id.btn_sure);
        // A hidden button is set to GONE, so it takes no space and gets no click handler.
        if (sureVisible) {
            tv_submit.setVisibility(View.VISIBLE);
            tv_submit.setText(btnSure);
            tv_submit.setOnClickListener(view1 -> {
                if (interface_listener != null) {
                    interface_listener.onSubmitClick();
                }
            });
        } else {
            tv_submit.setVisibility(View.GONE);
        }

        TextView tv_cancel = view.findViewById(R.id.btn_cancel);
        // The cancel button is handled the same way as confirm, but it may also close the dialog.
        if (cancelVisible) {
            tv_cancel.setVisibility(View.VISIBLE);
            tv_cancel.setText(btnCancel);
            tv_cancel.setOnClickListener(view1 -> {
                // The dialog closes here only after onCancelClick has run; with no listener set,
                // tapping cancel leaves it open.
                if (interface_listener != null) {
                    interface_listener.onCancelClick();
                    dismiss();
                }
            });
        } else {
            tv_cancel.setVisibility(View.GONE);
        }
        iv_close = view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes first, so onDelete runs when the dialog is already closing.
                dismiss();
                if (interface_listener!=null){
                    interface_listener.onDelete();
                }
            }
        });

        // With both flags off, only the cancel button and the close icon can close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }

    /**
     * Reads the orientation from the passed context's current configuration.
     */
    private boolean isLandscape(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Expects a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setIvCloseVisible(int visible){
        if (iv_close!=null){
            iv_close.setVisibility(visible);
        }
    }

    /**
     * Converts dp to whole pixels using the display density and truncates the fraction, so 10 dp
     * at density 2.75 gives 27.
     */
    private int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics()
        );
    }

    /**
     * Replaces any earlier listener; passing null makes confirm and close do nothing beyond their
     * own dismissal rules.
     */
    public void setInterfaceListener(InterfaceListener listener) {
        this.interface_listener = listener;
    }

    /**
     * Callbacks for the confirm button, the cancel button and the close icon, in that order.
     */
    public interface InterfaceListener {
        void onSubmitClick();

        void onCancelClick();
        void onDelete();
    }
}
