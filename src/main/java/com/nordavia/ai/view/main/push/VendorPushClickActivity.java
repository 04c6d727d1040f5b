/*
 * Handles a click on a push notification delivered through a phone maker's channel. It logs the
 * message id and parses the message's custom JSON into a CustomMsg. It opens that message's URL
 * only when the action is "activity", then closes itself.
 */
package com.nordavia.ai.view.main.push;

import com.nordavia.ai.lib_common_utils.GsonUtils;
import com.nordavia.ai.lib_common_utils.LogUtil;
import com.nordavia.ai.lib_share.AppDeepLinkHelper;
import com.nordavia.ai.lib_share.CustomMsg;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

public class VendorPushClickActivity extends UmengNotifyClickActivity {
    @Override
    public void onMessage(UMessage msg) {
        LogUtil.log("manufacturer push clicked: messageId=" + (msg == null ? "" : msg.getMsgId()));
        if (msg != null) {
            CustomMsg customMsg = GsonUtils.getInstance().fromJson(msg.custom,
                    CustomMsg.class);
            // The action string must match "activity" exactly; any other action, or a parse that
            // yields null, skips navigation but still finishes the activity.
            if (customMsg != null && "activity".equals(customMsg.getAction())) {
                AppDeepLinkHelper.openCustomScheme(this, customMsg.getUrl());
            }
        }
        finish();
    }
}
