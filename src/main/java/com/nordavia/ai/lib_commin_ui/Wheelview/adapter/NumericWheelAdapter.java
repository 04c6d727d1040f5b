package com.nordavia.ai.lib_commin_ui.Wheelview.adapter;

import com.nordavia.ai.lib_commin_ui.Wheelview.WheelAdapter;

/**
 * 数字滚轮适配器：minValue 到 maxValue（含）的每个整数，按 format 显示（如 "%s年"）
 */
public class NumericWheelAdapter implements WheelAdapter {
    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        return String.format(format, minValue + index);
    }

    @Override
    public int getMaximumLength() {
        // The longest text is that of one of the two ends, e.g. "2025年".
        return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
    }
}
