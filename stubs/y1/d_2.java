/*
 * Stand-in for the Flutter embedding's activity that hosts a Flutter engine. The embedding is a
 * host program that no registry serves; this plain stand-in only attaches to an engine so that the
 * app's own screen code runs.
 */
package y1;

import android.app.Activity;
import android.os.Bundle;

import z1.c_2;
import z1.i_2;

public class d_2 extends Activity {
    /** The engine this screen is attached to. */
    public c_2 attachedEngine;
    private boolean ownsEngine;

    /** Id of the cached engine to attach to, or null for an engine of the screen's own. */
    public String d() {
        return getIntent().getStringExtra("cached_engine_id");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = d();
        if (id == null) {
            attachedEngine = new c_2();
            ownsEngine = true;
        } else {
            attachedEngine = i_2.a().a.get(id);
            if (attachedEngine == null) {
                throw new IllegalStateException("The engine cache holds no engine '" + id + "'");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cached engine outlives the screen; only an engine of its own is destroyed here.
        if (ownsEngine) {
            attachedEngine.a();
        }
    }
}
