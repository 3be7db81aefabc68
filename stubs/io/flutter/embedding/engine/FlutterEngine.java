/*
 * Stand-in for a Flutter engine, which runs the app's Dart code in the host program that no
 * registry serves. It only knows whether it has been destroyed.
 */
package io.flutter.embedding.engine;

public class FlutterEngine {
    private boolean destroyed;

    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
