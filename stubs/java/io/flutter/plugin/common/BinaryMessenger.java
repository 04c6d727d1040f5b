// Stand-in for the Flutter embedding, which the registry does not serve: only the members this app calls. The engine runs no Dart.
package io.flutter.plugin.common;

/**
 * Carries method calls between the app and Dart, by channel name. The stand-in passes MethodCall
 * objects as they are, with no codec.
 */
public interface BinaryMessenger {
    /**
     * The app's handler for calls that Dart makes on the channel.
     */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /**
     * A call from the app to Dart on the channel.
     */
    void send(String channel, MethodCall call);
}
