/*
 * Stand-in for the Flutter embedding's engine cache (a host program that no registry serves):
 * one instance holding engines by id.
 */
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

public final class FlutterEngineCache {
    private static final FlutterEngineCache INSTANCE = new FlutterEngineCache();

    private final Map<String, FlutterEngine> engines = new HashMap<>();

    public static FlutterEngineCache getInstance() {
        return INSTANCE;
    }

    public boolean contains(String id) {
        return engines.containsKey(id);
    }

    public FlutterEngine get(String id) {
        return engines.get(id);
    }

    /** Puts the engine under id; a null engine removes the id. */
    public void put(String id, FlutterEngine engine) {
        if (engine == null) {
            engines.remove(id);
        } else {
            engines.put(id, engine);
        }
    }

    public void clear() {
        engines.clear();
    }
}
