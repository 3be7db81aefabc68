package com.example.my_first_app;

import android.content.Intent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import state.ActivityCounter;
import io.flutter.embedding.engine.FlutterEngineCache;

/** Robolectric keeps statics between tests: each test starts with no screen, no call and no cached engine. */
@RunWith(RobolectricTestRunner.class)
public abstract class CallStateFixture {

    @Before
    public void resetStatics() {
        ActivityCounter.liveCount = 0;
        OtoCallService.active = false;
        OtoCallService.hangUpTarget = null;
        FlutterEngineCache.getInstance().clear();
    }

    /** Starts the call service as an app's start intent does. */
    static ServiceController<OtoCallService> startCall() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OtoCallService.class);
        return Robolectric.buildService(OtoCallService.class, start).create().startCommand(0, 1);
    }
}
