// Stand-in for the Flutter embedding, which the registry does not serve: only the members this app calls. The engine runs no Dart.
package io.flutter.embedding.engine.renderer;

/**
 * Draws Flutter frames; the stand-in draws none.
 */
public class FlutterRenderer {
    public void restoreSurfaceProducers() {
    }

    public void onTrimMemory(int level) {
    }
}
