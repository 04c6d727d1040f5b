/*
 * Carries a single boolean flag that is set after construction.
 */
package com.nordavia.ai.lib_base.model;

public class LoginSuccessedEvent {
    /**
     * Defaults to false until setFromRegistProfilePage is called.
     */
    private boolean isFromRegistProfilePage;
    public LoginSuccessedEvent() {
    }

    public boolean isFromRegistProfilePage() {
        return isFromRegistProfilePage;
    }

    public void setFromRegistProfilePage(boolean fromRegistProfilePage) {
        isFromRegistProfilePage = fromRegistProfilePage;
    }
}
