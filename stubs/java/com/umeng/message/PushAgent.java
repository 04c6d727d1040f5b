// Stand-in for Umeng push, which the registry does not serve with the API this app calls: only the members this app calls.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.api.UPushConnectStateListener;
import com.umeng.message.api.UPushInAppMessageCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushThirdTokenCallback;
import com.umeng.message.entity.UMessage;

import java.util.UUID;

/**
 * Push registration and the app's handlers. register hands out a fresh random device token. No
 * messages arrive by themselves: deliver hands one in, as the push channel would.
 */
public class PushAgent {
    private static PushAgent instance;

    private Context context;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler clickHandler;

    /**
     * One agent per process; it keeps the application context it was last asked with.
     */
    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void register(UPushRegisterCallback callback) {
        String token = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "")
                .substring(0, 44);
        callback.onSuccess(token);
    }

    public void setResourcePackageName(String packageName) {
    }

    public void setDisplayNotificationNumber(int number) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void setThirdTokenCallback(UPushThirdTokenCallback callback) {
    }

    public void setInAppMessageCallback(UPushInAppMessageCallback callback) {
    }

    public void setConnectStateListener(UPushConnectStateListener listener) {
    }

    public void onAppStart() {
    }

    /**
     * Stand-in entry: hands in a message as the push channel would. A tapped notification goes to
     * the click handler by its after_open; a received message goes to the message handler by its
     * display_type.
     */
    public void deliver(UMessage msg, boolean tapped) {
        if (tapped) {
            if (clickHandler == null) {
                return;
            }
            switch (msg.after_open) {
                case "go_custom":
                    clickHandler.dealWithCustomAction(context, msg);
                    break;
                case "go_url":
                    clickHandler.openUrl(context, msg);
                    break;
                case "go_activity":
                    clickHandler.openActivity(context, msg);
                    break;
                default:
                    clickHandler.launchApp(context, msg);
                    break;
            }
        } else if (messageHandler != null) {
            if ("custom".equals(msg.display_type)) {
                messageHandler.dealWithCustomMessage(context, msg);
            } else {
                messageHandler.dealWithNotificationMessage(context, msg);
            }
        }
    }
}
