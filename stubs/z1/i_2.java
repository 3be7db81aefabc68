/*
 * Stand-in for the Flutter embedding's engine cache (a host program that no registry serves):
 * one instance holding engines by id.
 */
package z1;

import java.util.HashMap;
import java.util.Map;

public final class i_2 {
    private static final i_2 INSTANCE = new i_2();

    public final Map<String, c_2> a = new HashMap<>();

    public static i_2 a() {
        return INSTANCE;
    }

    /** Puts the engine under id; a null engine removes the id. */
    public void b(String id, c_2 engine) {
        if (engine == null) {
            a.remove(id);
        } else {
            a.put(id, engine);
        }
    }
}
