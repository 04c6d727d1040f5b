/*
 * Shows a fixed array of strings on a wheel, one per position, and reports the longest string's
 * length so the wheel can size itself.
 */
package com.nordavia.ai.lib_commin_ui.Wheelview.adapter;

import com.nordavia.ai.lib_commin_ui.Wheelview.WheelAdapter;

/**
 * 数组滚轮适配器：逐项显示给定的文字（如月份）
 */
public class ArrayWheelAdapter implements WheelAdapter {
    private final String[] items;

    public ArrayWheelAdapter(String[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        return items[index];
    }

    @Override
    public int getMaximumLength() {
        // Starting at 0 means an empty array reports a maximum length of 0.
        int max = 0;
        for (String item : items) {
            max = Math.max(max, item.length());
        }
        return max;
    }
}
