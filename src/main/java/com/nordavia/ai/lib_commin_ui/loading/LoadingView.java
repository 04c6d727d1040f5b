/*
 * Contract for a loading indicator: immediate or delayed show and dismiss, a showing query, four
 * text slots and a cancelable switch.
 */
package com.nordavia.ai.lib_commin_ui.loading;

public interface LoadingView {
    public void showLoading();

    public void showDelayLoading(long delayMills);

    public void dismissDelayLoading();

    public boolean isLoadinig();

    public void dismissLoading();

    public void topText(String text);

    public void bottomText(String text);

    public void leftText(String text);

    public void rightText(String text);

    public void isCancel(boolean isCancel);
}
