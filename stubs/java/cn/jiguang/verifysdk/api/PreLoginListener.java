// Stand-in for JVerification/JCore (carrier sign-in), which the registry does not serve: only the members this app calls.
package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

public interface PreLoginListener {
    /**
     * On success (7000) content is the masked number and operatorReturn holds "operator" and
     * "securityNum".
     */
    void onResult(int code, String content, JSONObject operatorReturn);
}
