/*
 * Pairs an EditText with a clear icon, both looked up by id once inflation finishes, and shows the
 * icon only while the field has text and the clear option is on. A TextWatcher forwards each
 * change to an optional listener and updates the icon. Tapping the icon empties the field, and
 * that change passes back through the same watcher. The other accessors delegate to the inner
 * EditText, so they need onFinishInflate to have run first.
 */
package com.nordavia.ai.view.main.login.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordavia.ai.R;

public class ClearableEditText extends LinearLayout {
    private EditText editText;
    private ImageView iv_clear;
    private OnTextChangedListener listener;
    /**
     * When false, the watcher leaves the icon's visibility alone, so setShowClearButton has to
     * restore it when the option is turned back on.
     */
    private boolean isShowClearButton = true;

    public interface OnTextChangedListener {
        void onTextChanged(String s);
    }

    // 构造函数
    public ClearableEditText(Context context) {
        super(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isShowClearButton() {
        return isShowClearButton;
    }

    public void setShowClearButton(boolean showClearButton) {
        isShowClearButton = showClearButton;
        if (!isShowClearButton) {
            iv_clear.setVisibility(GONE);
        } else {
            // Visibility is worked out again from the current text, because edits made while the
            // flag was off left the icon hidden.
            iv_clear.setVisibility(editText.getText().length() > 0 ? VISIBLE : GONE);
        }
    }

    // 设置文本变化监听器
    public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        editText = findViewById(R.id.edit_text);
        iv_clear = findViewById(R.id.iv_clear);
        // Both helpers use the views just looked up, so they must come after the two findViewById
        // calls.
        setupClearButton();
        setupTextWatcher();
    }

    private void setupClearButton() {
        iv_clear.setOnClickListener(v -> {
            // setText fires the watcher, which passes "" to the listener and hides the icon
            // because the length is now zero.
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
                    iv_clear.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public String getText() {
        // This value is trimmed and the listener's is not: typing "  ab " sends "  ab " to the
        // listener, but getText returns "ab".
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
}
