// Stand-in for JVerification/JCore (carrier sign-in), which the registry does not serve: only the members this app calls.
package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

public interface PreLoginListener {
    /**
     * 7000 on success, 7001 without a carrier number; operatorReturn is null.
     */
    void onResult(int code, String content, JSONObject operatorReturn);
}
