// Stand-in for Umeng push, which the registry does not serve with the API this app calls: only the members this app calls.
package com.umeng.message;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

/**
 * Opened by a vendor channel's notification tap: the message JSON comes in the Intent extra "body"
 * and is handed to onMessage (null when it is missing or not JSON).
 */
public class UmengNotifyClickActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMessage msg = null;
        String body = getIntent() == null ? null : getIntent().getStringExtra("body");
        if (body != null) {
            try {
                msg = new UMessage(new JSONObject(body));
            } catch (Exception ignored) {
                // Not a message: onMessage gets null.
            }
        }
        onMessage(msg);
    }

    public void onMessage(UMessage msg) {
    }
}
