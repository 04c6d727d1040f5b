/*
 * Same text-plus-clear wrapper, built on a RelativeLayout with a TextView as the clear control,
 * with two additions: a callback fired when that control is tapped, and a switch that locks or
 * unlocks the field. Views are looked up in onFinishInflate. The TextWatcher set up there drives
 * both the text listener and the control's visibility, so every other method needs inflation to
 * have finished first.
 */
package com.nordavia.ai.view.main.login.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordavia.ai.R;

public class ClearableEditText2 extends RelativeLayout {
    private EditText editText;
    private TextView tv_clear;
    private OnTextChangedListener listener;
    private boolean isShowClearButton = true;
    private OnClearButtonClickListener onClearButtonClickListener;

    public interface OnTextChangedListener {
        void onTextChanged(String s);
    }

    public interface OnClearButtonClickListener {
        void onClearButtonClicked();
    }

    // 构造函数
    public ClearableEditText2(Context context) {
        super(context);
    }

    public ClearableEditText2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isShowClearButton() {
        return isShowClearButton;
    }

    public void setShowClearButton(boolean showClearButton) {
        isShowClearButton = showClearButton;
        if (!isShowClearButton) {
            tv_clear.setVisibility(GONE);
        } else {
            // Visibility is restored from the current text, because the watcher did not touch it
            // while the flag was off.
            tv_clear.setVisibility(editText.getText().length() > 0 ? VISIBLE : GONE);
        }
    }

    // 设置文本变化监听器
    public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.listener = listener;
    }

    // 设置清除按钮点击监听器
    public void setOnClearButtonClickListener(OnClearButtonClickListener onClearButtonClickListener) {
        this.onClearButtonClickListener = onClearButtonClickListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        editText = findViewById(R.id.edit_text);
        tv_clear = findViewById(R.id.tv_clear);
        setupClearButton();
        setupTextWatcher();
    }

    private void setupClearButton() {
        tv_clear.setOnClickListener(v -> {
            // The callback runs before the field is cleared, so it can still read the old text
            // through getText().
            if (onClearButtonClickListener != null) {
                onClearButtonClickListener.onClearButtonClicked();
            }
            // The field is enabled again before it is cleared, so after a clear the field is
            // enabled even if setEditTextInputStatus(false) was called before.
            editText.setEnabled(true);
            // This fires the watcher: the listener receives "" and the control hides because the
            // length is now zero.
            editText.setText("");
            editText.requestFocus();
        });
    }

    private void setupTextWatcher() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onTextChanged(s.toString());
                }
                if (isShowClearButton) {
                    tv_clear.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public String getText() {
        // This value is trimmed and the listener gets raw text: "  ab " reaches the listener
        // unchanged, but getText returns "ab".
        return editText.getText().toString().trim();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public EditText getEditText() {
        return editText;
    }

    // 启用/禁用输入框
    public void setEditTextInputStatus(boolean status){
        // Focusable and focusable-in-touch-mode are set together with enabled, so a disabled field
        // takes no input and cannot gain focus by touch.
        editText.setEnabled(status);
        editText.setFocusable(status);
        editText.setFocusableInTouchMode(status);
    }
}
