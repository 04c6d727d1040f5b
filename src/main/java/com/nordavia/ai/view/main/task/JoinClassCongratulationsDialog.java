/*
 * Builds a dialog with no title from its layout, all in the constructor, and puts the class name
 * between corner brackets. For example, "A" shows as 「A」, and a null name shows as 「null」 through
 * string concatenation.
 */
package com.nordavia.ai.view.main.task;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.nordavia.ai.R;

/**
 * 成功加入班级的恭喜弹窗，显示班级名称；点外部可关闭，TaskListMainFragment 3 秒后自动关闭
 */
public class JoinClassCongratulationsDialog extends Dialog {

    public JoinClassCongratulationsDialog(Context context, String className) {
        super(context);
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_join_class_congratulations);
        TextView tv_class_name = findViewById(R.id.tv_class_name);
        tv_class_name.setText("「" + className + "」");

        // Transparent window background: only the layout's own card shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setCanceledOnTouchOutside(true);
    }
}
