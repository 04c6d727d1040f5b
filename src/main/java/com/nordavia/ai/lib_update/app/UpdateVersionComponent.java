/*
 * Adapts a CC component call to UpdataAppActivity.start, passing the caller's context and the
 * update info taken from the call's parameters.
 */
package com.nordavia.ai.lib_update.app;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.IComponent;

/**
 * 升级组件（CC 组件名 UpdateVersionComponent）：参数 "updateVersion" 为新版本信息，在调用方页面上打开升级页。
 */
public class UpdateVersionComponent implements IComponent {

    private static final String PARAM_UPDATE_VERSION = "updateVersion";

    @Override
    public String getName() {
        return "UpdateVersionComponent";
    }

    @Override
    public boolean onCall(CC cc) {
        // start reads fields of the info right away, so a call without the updateVersion parameter
        // fails there.
        UpdataAppActivity.start(cc.getContext(), cc.getParamItem(PARAM_UPDATE_VERSION));
        return false;
    }
}
