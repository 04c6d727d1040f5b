/*
 * Text view that shrinks its font one pixel at a time until the text fits its maximum line count,
 * without going below a minimum size. mOriginalTextSize keeps the size the caller asked for; the
 * setTextSize overrides update it only while mIsMeasuring is false, so the trial sizes set during
 * onMeasure leave it alone. Each measure pass lays out at the original size to count lines, then
 * either restores that size or searches downward with StaticLayout in adjustTextSize, and finally
 * measures again with the chosen size.
 */
package com.nordavia.ai.lib_ai.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoScaleTextView extends AppCompatTextView {
    private int mTempLineCount;

    // 最小字体大小(默认20sp)
    private float minTextSize = 20;
    
    // 核心变量
    private float mOriginalTextSize;  // 用户设置的原始字体大小
    /**
     * Filled from XML, from getMaxLines, or by setMaxLines; only the XML path forces it to at
     * least 1.
     */
    private int mMaxLines;            // 允许的最大行数
    private boolean mIsMeasuring = false;  // 测量中标志

    public AutoScaleTextView(Context context) {
        super(context);
        init();
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Without attributes, the line limit is read back from the view itself.
     */
    private void init() {
        mOriginalTextSize = getTextSize();
        // 初始化mMaxLines，后备初始化（未设置maxLines时，默认取Integer.MAX_VALUE，后续可动态更新）
        mMaxLines = getMaxLines();

    }

    private void init(Context context, AttributeSet attrs) {
        mOriginalTextSize = getTextSize();
        
        // 获取关键属性：最大行数
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxLines});
        // Index 0 is the only attribute in the array requested above.
        mMaxLines = ta.getInt(0, Integer.MAX_VALUE); // 默认无限制
        ta.recycle();
        
        // 确保最大行数至少为1
        if (mMaxLines < 1) mMaxLines = 1;
    }

    // 暴露最小字体大小设置接口
    public void setMinTextSize(float minTextSize) {
        // Converted from sp to pixels so it compares directly with getTextSize, which returns
        // pixels.
        this.minTextSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, minTextSize, getResources().getDisplayMetrics());
        requestLayout();
    }

    // 重写setMaxLines，同步更新mMaxLines（动态设置maxLines生效）
    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        mMaxLines = maxlines; // 动态更新缓存值
        requestLayout(); // 触发重测量，确保字体按新行数调整
    }


    // 重写setTextSize，更新原始字体大小
    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        if (!mIsMeasuring) {
            mOriginalTextSize = getTextSize();
        }
    }

    // 重写setTextSize（带单位），更新原始字体大小（测量过程中的临时调整不计入）
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!mIsMeasuring) {
            mOriginalTextSize = getTextSize();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 避免递归调用
        if (mIsMeasuring) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        
        // 核心逻辑：先使用原始字体大小测量，根据结果决定是否调整
        mIsMeasuring = true;

        // 保存当前字体大小
        float tempTextSize = getTextSize();

        // 步骤1：用原始大小测量，得到实际行数
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mOriginalTextSize);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Counts the lines of the layout built at the original size; e.g. with mMaxLines 2 and 3
        // lines here, control goes to adjustTextSize.
        mTempLineCount = getLineCount();

        // 步骤2：恢复到测量前的字体大小
        setTextSize(TypedValue.COMPLEX_UNIT_PX, tempTextSize);

        // 步骤3：若行数超过最大值，调整字体大小
        if (mTempLineCount > mMaxLines) {
            adjustTextSize(widthMeasureSpec, heightMeasureSpec);
        } else {
            // 未超过行数，使用原始字体大小
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mOriginalTextSize);
        }

        // 步骤4：使用调整后的字体大小最终测量
        mIsMeasuring = false;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    // 调整字体大小以适应最大行数（从原始大小开始向下调整）
    private void adjustTextSize(int widthMeasureSpec, int heightMeasureSpec) {
        // 从原始字体大小开始
        float fontSize = mOriginalTextSize;
        // A copy, so the trial sizes don't change the view's own paint.
        TextPaint tempPaint = new TextPaint(getPaint());

        // 从原始大小向下调整
        while (fontSize > minTextSize) {
            tempPaint.setTextSize(fontSize);
            int lines = calculateLineCount(tempPaint, widthMeasureSpec);
            
            if (lines <= mMaxLines) break;
            fontSize -= 1f;
        }
        
        // 应用最终字体大小（不小于最小值）
        fontSize = Math.max(fontSize, minTextSize);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }




    // 计算文本行数
    private int calculateLineCount(TextPaint paint, int widthMeasureSpec) {
        // Uses the spec's size whatever its mode, so a spec of size 0 yields width <= 0 and a
        // count of 1, which stops the search at the first size tried when mMaxLines is 1 or more.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (widthSize <= 0) return 1;

        String text = getText().toString();
        // Zero lines fits any non-negative limit, so the search stops at the first size tried.
        if (TextUtils.isEmpty(text)) return 0;

        // Line spacing is fixed at multiplier 1, extra 0 and no font padding, rather than read
        // from the view's own settings.
        StaticLayout layout = new StaticLayout(
                text, paint, widthSize,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false
        );
        
        return layout.getLineCount();
    }
}
