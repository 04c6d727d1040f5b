/*
 * Requests the invite prompt. invitePrompt posts a JSON body with an empty practice_id together
 * with the saved login token. CommonSubscriber routes the result to the single view passed to the
 * constructor: data when isSuccess() is true, and the message otherwise or on error.
 */
package com.nordavia.ai.lib_network.model;

import com.nordavia.ai.lib_common_utils.GsonUtils;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_network.base.BaseModel;
import com.nordavia.ai.lib_network.bean.ApiResponseData;
import com.nordavia.ai.lib_network.bean.AppInvitePrompt;
import com.nordavia.ai.lib_network.exception.ApiException;
import com.nordavia.ai.lib_network.interfacee.AppShareContract;
import com.nordavia.ai.lib_network.subscriber.CommonSubscriber;
import com.nordavia.ai.lib_network.transformer.CommonTransformerT;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AppShareModel extends BaseModel {
    public static final String APPLICATION_JSON_CHARSET_UTF_8 = "application/json; charset=utf-8";

    /**
     * Must be non-null before invitePrompt is called, since both response paths call it without a
     * check.
     */
    private AppShareContract.ActionInvitePromptView actionInvitePromptView;

    public AppShareModel(AppShareContract.ActionInvitePromptView actionInvitePromptView) {
        this.actionInvitePromptView = actionInvitePromptView;
    }

    public void invitePrompt() {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("practice_id", "");
        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8),
                GsonUtils.getInstance().toJson(hashMap));
        // The token is read at call time, so a token saved after construction is used. When none
        // is stored the default is an empty string, and the request is still sent.
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        HTTP_SERVICE.invitePrompt(token, body)
                .compose(new CommonTransformerT<ApiResponseData<AppInvitePrompt>>())
                .subscribe(new CommonSubscriber<ApiResponseData<AppInvitePrompt>>() {
                    @Override
                    public void onNext(ApiResponseData<AppInvitePrompt> data) {
                        if (data.isSuccess()) {
                            actionInvitePromptView.onActionInvitePromptSuccess(data.getData());
                        } else {
                            actionInvitePromptView.onActionInvitePromptFailed(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        actionInvitePromptView.onActionInvitePromptFailed(ex.getMessage());
                    }
                });
    }
}
