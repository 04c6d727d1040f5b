/*
 * Carries a single boolean flag that is set after construction through its setter.
 */
package com.nordavia.ai.lib_base.model;

public class LogoutSuccessedEvent {
    /**true表示是在注册成功后点击退出的*/
    private boolean isFromRegistProfilePage;
    /**
     * Leaves the flag false, so a caller must use the setter to mark the true case.
     */
    public LogoutSuccessedEvent() {
    }

    public boolean isFromRegistProfilePage() {
        return isFromRegistProfilePage;
    }

    public void setFromRegistProfilePage(boolean fromRegistProfilePage) {
        isFromRegistProfilePage = fromRegistProfilePage;
    }
}
