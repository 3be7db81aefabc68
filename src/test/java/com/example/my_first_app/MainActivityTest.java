/*
 * Checks how MainActivity picks its Flutter engine, counts live screens in
 * ActivityCounter.liveCount, handles back, and whether it releases the engine cached under
 * "oto_call_engine", each depending on whether OtoCallService has a call running. The fixture
 * resets these statics first, so counts start at zero and the cache starts empty.
 */
package com.example.my_first_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import state.ActivityCounter;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class MainActivityTest extends CallStateFixture {

    /** The launcher's intent for this package. */
    private static Intent launchIntent() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the manifest's launcher intent and fails early unless it names MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return launch;
    }

    @Test
    public void opensOnTheCachedCallEngineElseOnTheEngineTheIntentNames() {
        FlutterEngine named = new FlutterEngine();
        FlutterEngineCache.getInstance().put("named", named);
        Intent launch = launchIntent().putExtra("cached_engine_id", "named");

        // No call engine is cached yet, so the screen attaches to the engine that the
        // "cached_engine_id" extra names.
        MainActivity plain = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertSame(named, plain.attachedEngine);
        assertEquals(1, ActivityCounter.liveCount);

        FlutterEngine call = new FlutterEngine();
        FlutterEngineCache.getInstance().put("oto_call_engine", call);
        // With "oto_call_engine" cached, the same intent yields the call engine instead; the first
        // screen is still alive, so the count is 2.
        MainActivity onCall = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertSame(call, onCall.attachedEngine);
        assertEquals(2, ActivityCounter.liveCount);
    }

    @Test
    public void backDuringACallKeepsTheScreenElseFinishesIt() {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServiceController<OtoCallService> call = startCall();
        // During a call, back leaves the screen open; once destroying the service ends the call,
        // back finishes it.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        call.destroy();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closingTheLastScreenWithNoCallReleasesTheCallEngine() {
        FlutterEngine call = new FlutterEngine();
        FlutterEngineCache.getInstance().put("oto_call_engine", call);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<MainActivity> last = Robolectric.buildActivity(MainActivity.class).setup();

        // A screen remains, so the engine stays cached; with no call running, no hang-up target is
        // set.
        first.pause().stop().destroy();
        assertSame(call, FlutterEngineCache.getInstance().get("oto_call_engine"));
        assertNull(OtoCallService.hangUpTarget);

        // Last screen and no call: the engine leaves the cache and is destroyed, which the app's
        // own code must do since FlutterActivity.onDestroy destroys only an engine it created
        // itself.
        last.pause().stop().destroy();
        assertFalse(FlutterEngineCache.getInstance().contains("oto_call_engine"));
        assertTrue(call.isDestroyed());
        assertEquals(0, ActivityCounter.liveCount);
    }

    @Test
    public void closingTheScreenDuringACallKeepsTheEngineAndTheHangUpTarget() {
        FlutterEngine call = new FlutterEngine();
        FlutterEngineCache.getInstance().put("oto_call_engine", call);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        startCall();

        // During a call the engine survives the last screen, and hangUpTarget is expected to be
        // set.
        screen.pause().stop().destroy();
        assertSame(call, FlutterEngineCache.getInstance().get("oto_call_engine"));
        assertFalse(call.isDestroyed());
        assertNotNull(OtoCallService.hangUpTarget);
    }
}
