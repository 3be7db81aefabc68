/*
 * Stand-in for a Flutter engine, which runs the app's Dart code in the host program that no
 * registry serves. It only knows whether it has been destroyed.
 */
package z1;

public class c_2 {
    private boolean destroyed;

    /** Destroys the engine. */
    public void a() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
