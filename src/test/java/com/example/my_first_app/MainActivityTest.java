package com.example.my_first_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import state.ActivityCounter;
import z1.c_2;
import z1.i_2;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void resetStatics() {
        ActivityCounter.liveCount = 0;
        OtoCallService.active = false;
        OtoCallService.engine = null;
        i_2.a().a.clear();
    }

    /** The launcher's intent for this package. */
    private static Intent launchIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return launch;
    }

    @Test
    public void opensOnTheCachedCallEngineElseOnTheEngineTheIntentNames() {
        c_2 named = new c_2();
        i_2.a().b("named", named);
        Intent launch = launchIntent().putExtra("cached_engine_id", "named");

        MainActivity plain = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertSame(named, plain.attachedEngine);
        assertEquals(1, ActivityCounter.liveCount);

        c_2 call = new c_2();
        i_2.a().b("oto_call_engine", call);
        MainActivity onCall = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertSame(call, onCall.attachedEngine);
        assertEquals(2, ActivityCounter.liveCount);
    }
}
