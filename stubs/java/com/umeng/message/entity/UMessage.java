// Stand-in for Umeng push, which the registry does not serve with the API this app calls: only the members this app calls.
package com.umeng.message.entity;

import org.json.JSONObject;

/**
 * A push message as JSON: {"msg_id":..., "display_type":"notification"|"custom",
 * "body":{"after_open":"go_app"|"go_url"|"go_activity"|"go_custom", "custom":...}}.
 */
public class UMessage {
    public final String custom;
    public final String display_type;
    public final String after_open;
    private final String msgId;
    private final JSONObject raw;

    public UMessage(JSONObject raw) {
        this.raw = raw;
        JSONObject body = raw.optJSONObject("body");
        if (body == null) {
            body = new JSONObject();
        }
        msgId = raw.optString("msg_id");
        display_type = raw.optString("display_type", "notification");
        after_open = body.optString("after_open", "go_app");
        custom = body.optString("custom");
    }

    public String getMsgId() {
        return msgId;
    }

    public JSONObject getRaw() {
        return raw;
    }
}
