/*
 * Base for Flutter method channels: the constructor opens a MethodChannel under the given name and
 * registers the instance as its handler, so a subclass is live as soon as it is constructed.
 * onMethodCall is final and delegates to onCall, replying notImplemented when onCall returns
 * false, so a subclass must answer result only when it returns true. The static helpers read
 * loosely typed arguments and fall back to defaults rather than throwing.
 */
package com.nordavia.ai.view.main.flutter.channel;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseChannel implements MethodChannel.MethodCallHandler {

    private final MethodChannel channel;

    protected BaseChannel(@NonNull BinaryMessenger messenger, @NonNull String channelName) {
        channel = new MethodChannel(messenger, channelName);
        channel.setMethodCallHandler(this);
    }

    /**
     * Calls the Dart side without a reply callback, so any answer or error from Dart is not
     * observed.
     */
    protected final void send(@NonNull String method, Object arguments) {
        channel.invokeMethod(method, arguments);
    }

    @Override
    public final void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        boolean handled = onCall(call, result);
        if (!handled) {
            result.notImplemented();
        }
    }

    protected abstract boolean onCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result);

    /**
     * Gives null for anything that is not a Map, including null arguments; the value helpers below
     * accept that null.
     */
    protected static Map<?, ?> argumentsMap(Object arguments) {
        return arguments instanceof Map ? (Map<?, ?>) arguments : null;
    }

    /**
     * Non-map arguments give an immutable empty map; null keys are dropped and other keys
     * stringified, e.g. {1:"a", null:"b"} gives {"1":"a"}.
     */
    protected static Map<String, Object> stringKeyMap(Object arguments) {
        Map<?, ?> raw = argumentsMap(arguments);
        if (raw == null) {
            return Collections.emptyMap();
        }

        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<?, ?> entry : raw.entrySet()) {
            if (entry.getKey() != null) {
                result.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        return result;
    }

    protected static String stringValue(Map<?, ?> map, String key) {
        return map == null || map.get(key) == null ? "" : String.valueOf(map.get(key));
    }

    protected static boolean boolValue(Map<?, ?> map, String key) {
        // Only an actual Boolean true counts; the string "true", a missing key or a null map give
        // false.
        return map != null && map.get(key) instanceof Boolean && (Boolean) map.get(key);
    }

    /**
     * Numbers are truncated (2.9 gives 2), numeric strings are parsed, and unparsable strings or
     * other types give defaultValue.
     */
    protected static int intValue(Map<?, ?> map, String key, int defaultValue) {
        if (map == null) return defaultValue;
        Object value = map.get(key);
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
