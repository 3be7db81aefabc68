/*
 * Stand-in for the Flutter embedding's activity that hosts a Flutter engine. The embedding is a
 * host program that no registry serves; this plain stand-in only attaches to an engine so that the
 * app's own screen code runs.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterActivity extends Activity {
    /** The engine this screen is attached to. */
    public FlutterEngine attachedEngine;
    private boolean ownsEngine;

    /** Id of the cached engine to attach to, or null for an engine of the screen's own. */
    public String getCachedEngineId() {
        return getIntent().getStringExtra("cached_engine_id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getCachedEngineId();
        if (id == null) {
            attachedEngine = new FlutterEngine();
            ownsEngine = true;
        } else {
            attachedEngine = FlutterEngineCache.getInstance().get(id);
            if (attachedEngine == null) {
                throw new IllegalStateException("The engine cache holds no engine '" + id + "'");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cached engine outlives the screen; only an engine of its own is destroyed here.
        if (ownsEngine) {
            attachedEngine.destroy();
        }
    }
}
