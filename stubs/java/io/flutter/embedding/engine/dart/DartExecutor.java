// Stand-in for the Flutter embedding, which the registry does not serve: only the members this app calls. The engine runs no Dart.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The engine's Dart side and its messenger. No Dart runs: calls the app sends to Dart are kept in
 * a list (getSentToDart), and callFromDart makes a call on a channel as Dart would.
 */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, List<MethodCall>> sentToDart = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public synchronized void send(String channel, MethodCall call) {
        sentToDart.computeIfAbsent(channel, c -> new ArrayList<>()).add(call);
    }

    /**
     * Stand-in entry: the calls the app has sent to Dart on the channel, oldest first.
     */
    public synchronized List<MethodCall> getSentToDart(String channel) {
        List<MethodCall> calls = sentToDart.get(channel);
        return calls == null ? new ArrayList<>() : new ArrayList<>(calls);
    }

    /**
     * Stand-in entry: makes a call on the channel as Dart would. The app's handler runs on the
     * calling thread; the returned result records its answer, which may come later. A channel
     * with no handler answers notImplemented.
     */
    public RecordedResult callFromDart(String channel, String method, Object arguments) {
        RecordedResult result = new RecordedResult();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
        return result;
    }

    /**
     * What the app answered: answered turns true with the first of success, error or
     * notImplemented.
     */
    public static class RecordedResult implements MethodChannel.Result {
        public volatile boolean answered;
        public volatile Object success;
        public volatile String errorCode;
        public volatile boolean notImplemented;

        @Override
        public void success(Object result) {
            success = result;
            answered = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            answered = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answered = true;
        }
    }

    public static class DartEntrypoint {
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }
}
