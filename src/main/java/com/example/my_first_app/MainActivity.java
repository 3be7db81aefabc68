package com.example.my_first_app;

import android.os.Bundle;

import calls.CallController;

import state.ActivityCounter;

import y1.d_2;

import z1.c_2;
import z1.i_2;

/**
 * Counts live instances in ActivityCounter.liveCount so OtoCallService can tell whether any screen
 * still needs the call engine.
 */
public final class MainActivity extends d_2 {
    public static final int STABLE = 0;

    @Override
    public final String d() {
        // Prefer the cached call engine when present; otherwise use the engine
        // named in the launch intent.
        return i_2.a().a.containsKey("oto_call_engine") ? "oto_call_engine"
                : getIntent().getStringExtra("cached_engine_id");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the decrement in onDestroy. OtoCallService.onDestroy reads this count before
        // releasing the engine, so the two must stay balanced.
        ActivityCounter.liveCount++;
        // The notification's hang-up target; onDestroy drops it when no call runs.
        OtoCallService.engine = new CallController(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityCounter.liveCount--;
        // No call running: drop the hang-up target and, once no activity is
        // left, release the call engine.
        if (!OtoCallService.active) {
            OtoCallService.engine = null;
            // Same teardown as OtoCallService.onDestroy. Whichever side finishes last, with no
            // live activity and no active call, runs it.
            if (ActivityCounter.liveCount <= 0 && !OtoCallService.active) {
                i_2 engines = i_2.a();
                if (engines.a.containsKey("oto_call_engine")) {
                    c_2 callEngine = (c_2) engines.a.get("oto_call_engine");
                    engines.b("oto_call_engine", null);
                    if (callEngine != null) {
                        try {
                            callEngine.a();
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
