// Stand-in for the Flutter embedding, which the registry does not serve: only the members this app calls. The engine runs no Dart.
package io.flutter.embedding.engine.systemchannels;

/**
 * Tells Dart the app's lifecycle state; with no Dart running there is no one to tell.
 */
public class LifecycleChannel {
    public void appIsResumed() {
    }

    public void appIsInactive() {
    }

    public void appIsPaused() {
    }

    public void appIsDetached() {
    }
}
