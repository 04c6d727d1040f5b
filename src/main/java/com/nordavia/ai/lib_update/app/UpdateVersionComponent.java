package com.nordavia.ai.lib_update.app;

import android.content.Context;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.nordavia.ai.lib_common_utils.ContextHolder;
import com.nordavia.ai.lib_network.bean.AppGetUpdateInfo;

/**
 * 升级组件（CC 组件名 UpdateVersionComponent）：参数 "updateVersion" 为新版本信息，打开升级页。
 */
public class UpdateVersionComponent implements IComponent {

    private static final String PARAM_UPDATE_VERSION = "updateVersion";

    @Override
    public String getName() {
        return "UpdateVersionComponent";
    }

    @Override
    public boolean onCall(CC cc) {
        AppGetUpdateInfo info = cc.getParamItem(PARAM_UPDATE_VERSION);
        if (info == null) {
            CC.sendCCResult(cc.getCallId(), CCResult.error("no update info"));
            return false;
        }
        Context context = cc.getContext() != null ? cc.getContext() : ContextHolder.getContext();
        UpdataAppActivity.start(context, info);
        return false;
    }
}
