// Stand-in for JVerification/JCore (carrier sign-in), which the registry does not serve: only the members this app calls.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    /**
     * On success (6000) content is the login token.
     */
    void onResult(int code, String content, String operator);
}
