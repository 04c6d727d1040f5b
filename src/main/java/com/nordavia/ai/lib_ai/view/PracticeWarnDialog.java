/*
 * Shows a warning dialog with a check toggle and cancel, close and confirm controls, drawn from a
 * layout inflated with the inflater captured in the two-argument constructor. Confirming with the
 * toggle selected stores a flag and a timestamp in shared preferences under keys built from the
 * stored user id and this dialog's action id. The confirm click and every dismissal are then
 * reported to the optional listener. show() adds the fragment in a transaction that allows state
 * loss, after setting two private fields of the superclass by reflection. dismiss() acts only
 * while the fragment is added.
 */
package com.nordavia.ai.lib_ai.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nordavia.ai.lib_ai.R;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;

import java.lang.reflect.Field;

public class PracticeWarnDialog extends DialogFragment implements View.OnClickListener{
    private Button btn_cancel,btn_sure;
    private ImageView check_btn;
    private LayoutInflater inflater;
    private ImageView iv_close;
    private Dialog dialog;
    /**
     * Suffix of both preference keys, so the confirm choice is kept separately for each user and
     * action pair.
     */
    private int actionId;

    public void setOnWarnClickListener(OnWarnClickListener onWarnClickListener) {
        this.onWarnClickListener = onWarnClickListener;
    }

    private OnWarnClickListener onWarnClickListener;

    public PracticeWarnDialog() {
    }

    /**
     * Only this constructor sets the inflater; onCreateDialog depends on it, and onCreate drops an
     * instance built without it.
     */
    public PracticeWarnDialog(Context context, int actionId){
        this.inflater = LayoutInflater.from(context);
        this.actionId = actionId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system: what the constructor set is gone, so the copy is dropped unseen.
        if (inflater == null) {
            // Turning off dialog mode first keeps the fragment from building a dialog in
            // onCreateDialog, which would dereference the null inflater.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept in a field because findViewById and initDialog both read it.
        dialog = new Dialog(getActivity(), R.style.TrainingDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // inflate an own view or one in res/layout
        View view = inflater.inflate(R.layout.dialog_practice_warn, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        //setCancelable就是针对返回键和Dialog之外的屏幕触摸时是否会关闭的
        dialog.setCancelable(false);
        // 监听Back键按下事件
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Consumes every back key event, so the dialog closes only through its own
                // controls.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    return true;
                }
                else
                {
                    return false; //默认返回 false
                }
            }
        });

        // Order matters: the window is sized first, views can only be found after setContentView,
        // and listeners need those views to be non-null.
        initDialog();
        initViews();
        iniListeners();
        return dialog;
    }

    public void initViews(){
        iv_close = (ImageView) findViewById(R.id.iv_close);
        check_btn = (ImageView) findViewById(R.id.check_btn);
        btn_cancel= (Button) findViewById(R.id.btn_cancel);
        btn_sure= (Button) findViewById(R.id.btn_sure);
    }

    private void iniListeners(){
        iv_close.setOnClickListener(this);
        check_btn.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Fires on every dismissal path, including cancel, close and confirm, so the listener sees
        // this once each time the dialog goes away.
        super.onDismiss(dialog);
        if (null != onWarnClickListener){
            onWarnClickListener.onDismissListener(dialog);
        }
    }
    private void initDialog(){
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Window dialogWindow = dialog.getWindow();
        // Width is a fraction of the display width: landscape uses 40% and portrait 80%, e.g. 1080
        // px portrait gives 864 px.
        int screenWidth = windowManager.getDefaultDisplay().getWidth();

        if(dialogWindow != null){
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.CENTER;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp.width = (int) (screenWidth * 0.4); // 设置宽度为屏幕的40%
            }else
                lp.width = (int) (screenWidth * 0.8); // 设置宽度为屏幕的80%
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            // A transparent window background leaves only the inflated layout visible around the
            // content.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }


    /**
     * Finds a view that was identified by the id attribute in the dialog's content view
     * @param id the view id
     * @return null if the dialog has not been created
     */
    public View findViewById(int id){
        // Returns null until onCreateDialog has assigned the dialog.
        if (this.dialog != null)
            return this.dialog.findViewById(id);

        return null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.check_btn) {
            // The image's selected state serves as the checkbox value read by the confirm branch.
            check_btn.setSelected(!check_btn.isSelected());
        } else if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_sure) {
            if (check_btn.isSelected()){
                // Falls back to user id 0 when none is stored.
                int userId = SharedPreferencesUtil.getIntData(SharedPreferencesUtil.SP_KEY_USER_ID, 0);

                // For user 12 and action 3 the key is "sp_key_practice_warn_seven_days_12_3"; the
                // value saved is always true here.
                String spKeySevenDays = "sp_key_practice_warn_seven_days_" + userId + "_" + actionId;
                SharedPreferencesUtil.saveBoolData(spKeySevenDays, check_btn.isSelected());


                // 存储当前时间戳
                String timestampKey = "key_practice_warn_timestamp_" + userId + "_" + actionId;
                // Current time in milliseconds, stored under the same user and action suffix as
                // the flag.
                SharedPreferencesUtil.saveLongData(timestampKey, System.currentTimeMillis());
            }

            // 如果需要通过回调机制通知调用者
            if (onWarnClickListener != null) {
                // The listener is called whether or not the toggle is selected; nothing is stored
                // when it is unselected.
                onWarnClickListener.onSureClick(check_btn.isSelected());
            }
            dismiss();
        } else if (id == R.id.iv_close) {
            dismiss();
        }
    }


    public interface OnWarnClickListener {
        void onSureClick(boolean isSevenDaysNotPrompt);

        void onDismissListener(DialogInterface dialog);
    }
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Sets the same two superclass flags that the default show() sets; if a field is not
            // found, the stack trace is printed and the fragment is still added.
            Field dismissed = getClass().getSuperclass().getDeclaredField("mDismissed");
            Field shownByMe = getClass().getSuperclass().getDeclaredField("mShownByMe");
            dismissed.setAccessible(true);
            shownByMe.setAccessible(true);
            dismissed.setBoolean(this, false);
            shownByMe.setBoolean(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Committing with state loss allowed keeps this from throwing when called after the host
        // has saved its state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // A fragment that is not added is left alone; otherwise the dismissal is allowed to lose
        // state, so it also works after state has been saved.
        if (isAdded())
            dismissAllowingStateLoss();
    }

}
