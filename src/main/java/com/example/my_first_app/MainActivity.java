package com.example.my_first_app;

import android.os.Bundle;

import calls.CallController;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import state.ActivityCounter;

/**
 * Counts live instances in ActivityCounter.liveCount so OtoCallService can tell whether any screen
 * still needs the call engine.
 */
public final class MainActivity extends FlutterActivity {
    public static final int STABLE = 0;

    @Override
    public final String getCachedEngineId() {
        // Prefer the cached call engine when present; otherwise use the engine
        // named in the launch intent.
        return FlutterEngineCache.getInstance().contains("oto_call_engine") ? "oto_call_engine"
                : getIntent().getStringExtra("cached_engine_id");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the decrement in onDestroy. OtoCallService.onDestroy reads this count before
        // releasing the engine, so the two must stay balanced.
        ActivityCounter.liveCount++;
        // The notification's hang-up target; onDestroy drops it when no call runs.
        OtoCallService.hangUpTarget = new CallController(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityCounter.liveCount--;
        // No call running: drop the hang-up target and, once no activity is
        // left, release the call engine.
        if (!OtoCallService.active) {
            OtoCallService.hangUpTarget = null;
            // Same teardown as OtoCallService.onDestroy. Whichever side finishes last, with no
            // live activity and no active call, runs it.
            if (ActivityCounter.liveCount <= 0 && !OtoCallService.active) {
                FlutterEngineCache engines = FlutterEngineCache.getInstance();
                if (engines.contains("oto_call_engine")) {
                    FlutterEngine callEngine = engines.get("oto_call_engine");
                    engines.put("oto_call_engine", null);
                    if (callEngine != null) {
                        try {
                            callEngine.destroy();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (OtoCallService.active) {
            moveTaskToBack(true);   // keep the call alive in background
        } else {
            super.onBackPressed();
        }
    }
}
