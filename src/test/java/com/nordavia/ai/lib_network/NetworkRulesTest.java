/*
 * Exercises the network layer through LoginModel.sendSms and ExceptionEngine. The first test sends
 * SMS code requests and records which view callback each reaches: success, a rejected number, an
 * account flagged deleted directly in the server state, and an unreachable server, made by
 * swapping BaseModel's static HTTP_SERVICE by reflection for a service aimed at a closed port. The
 * second test maps thrown errors straight to ErrorType codes and messages. send clears the
 * recorded calls and waits for one, so the requests run one after another.
 */
package com.nordavia.ai.lib_network;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParseException;
import com.nordavia.ai.TestServer;
import com.nordavia.ai.lib_network.base.BaseModel;
import com.nordavia.ai.lib_network.bean.AppLoginSms;
import com.nordavia.ai.lib_network.exception.ApiException;
import com.nordavia.ai.lib_network.exception.ErrorType;
import com.nordavia.ai.lib_network.exception.ExceptionEngine;
import com.nordavia.ai.lib_network.exception.ServerException;
import com.nordavia.ai.lib_network.interfacee.LoginDataContract;
import com.nordavia.ai.lib_network.model.LoginModel;
import com.nordavia.server.ServerState;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the network layer rests on, through the models the app uses, against the server stand-in (the common headers: StartupJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    @Rule
    public final TestRule fresh = TestServer.freshStart();

    @Test
    public void eachOutcomeReachesItsViewCallback() throws Exception {
        SmsView view = new SmsView();
        // Only the SMS view is supplied; the other collaborators stay null because only sendSms is
        // called.
        LoginModel model = new LoginModel(null, view, null, null, null, null);
        assertEquals("success", send(model, view, "13900150101"));
        // A seven-digit number reaches the failure callback with this message rather than success.
        assertEquals("failed:请输入正确的手机号", send(model, view, "1390015"));

        TestServer.logIn("13900150102");
        ServerState state = TestServer.get().state();
        // The flag is set under the state's lock so the server reads it consistently.
        synchronized (state) {
            state.user("13900150102").deleted = true;
        }
        // A deleted account goes to onActionAccountDeleted, not to the failure callback.
        assertEquals("deleted", send(model, view, "13900150102"));

        // the server can't be reached: nothing listens on the port
        int closedPort;
        // Binding port 0 picks a free port; closing the socket at once leaves a port nothing
        // listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // HTTP_SERVICE is static and shared by every model, so the original is saved here and
        // restored in finally, or later requests would keep hitting the closed port.
        Field service = BaseModel.class.getDeclaredField("HTTP_SERVICE");
        service.setAccessible(true);
        Object reachable = service.get(null);
        // newBuilder keeps the existing Retrofit setup and changes only the base URL.
        service.set(null, Http.getRetrofit().newBuilder().baseUrl("http://127.0.0.1:" + closedPort + "/").build()
                .create(ApiService.class));
        try {
            // A refused connection gets the same message as an unknown host below.
            assertEquals("failed:网络连接失败，请检查网络", send(model, view, "13900150101"));
        } finally {
            service.set(null, reachable);
        }
    }

    @Test
    public void exceptionEngineMapsErrorsToMessages() {
        // A 502 with an empty body maps to HTTP_ERROR with the status code in the message.
        check(new HttpException(Response.error(502, ResponseBody.create(null, ""))), ErrorType.HTTP_ERROR, "网络错误(502)，请稍后重试");
        check(new ServerException(ErrorType.EMPTY_BEAN, "解析对象为空"), ErrorType.EMPTY_BEAN, "解析对象为空");
        check(new JsonParseException("bad"), ErrorType.PARSE_ERROR, "数据解析错误");
        check(new SocketTimeoutException(), ErrorType.TIMEOUT_ERROR, "网络连接超时，请稍后重试");
        check(new UnknownHostException(), ErrorType.NETWORK_ERROR, "网络连接失败，请检查网络");
        // Any error the engine does not recognise falls through to UNKONW.
        check(new IllegalStateException(), ErrorType.UNKONW, "未知错误");
    }

    private static void check(Throwable error, int code, String message) {
        ApiException mapped = ExceptionEngine.handleException(error);
        assertEquals(code, mapped.code);
        assertEquals(message, mapped.getMessage());
    }

    /** Sends an SMS code request and waits for the callback it reaches. */
    private static String send(LoginModel model, SmsView view, String mobile) {
        // Clearing first makes calls.get(0) the callback of this request.
        view.calls.clear();
        // The mobile number is inserted into the JSON body by plain concatenation, without
        // escaping.
        model.sendSms("{\"mobile\":\"" + mobile + "\",\"event\":\"register\"}");
        TestServer.await("a callback", () -> !view.calls.isEmpty());
        return view.calls.get(0);
    }

    /**
     * Records each callback as a string, failures with their message appended, so one assertEquals
     * checks both which callback ran and what it said.
     */
    private static final class SmsView implements LoginDataContract.ActionSendSmsCodeView {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onActionSendSuccess(AppLoginSms appLoginSms) {
            calls.add("success");
        }

        @Override
        public void onActionSendFailed(String msg) {
            calls.add("failed:" + msg);
        }

        @Override
        public void onActionAccountDeleted() {
            calls.add("deleted");
        }
    }
}
