package com.nordavia.ai.model.mine;

/**
 * One row of the payment details filter popup: the type id sent as the filter and the name shown
 * in the row (the type's code, e.g. "ASSIGN_TASKS", is handed in but not read).
 */
public class SelectPaymentDetailsListItem {
    private final int id;
    private final String actionName;

    public SelectPaymentDetailsListItem(int id, String type, String actionName) {
        this.id = id;
        this.actionName = actionName;
    }

    public int getId() {
        return id;
    }

    public String getActionName() {
        return actionName;
    }
}
