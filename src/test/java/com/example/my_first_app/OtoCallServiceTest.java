/*
 * Checks the call service's life cycle: a start goes foreground with an ongoing notification and
 * takes a wake lock plus, on Wi-Fi, a Wi-Fi lock; Hang up routes back into the service; a call
 * ends itself after 35 minutes; onDestroy releases everything, and the cached call engine once no
 * screen is left. Tests start calls through the fixture's startCall and inspect results through
 * Robolectric shadows.
 */
package com.example.my_first_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPendingIntent;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class OtoCallServiceTest extends CallStateFixture {
    private final Application app = RuntimeEnvironment.getApplication();

    private void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes Wi-Fi the active network; tests that skip this expect no Wi-Fi lock.
        shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
    }

    /** The intent that the notification's Hang up action sends. */
    private static Intent hangUpIntent(OtoCallService service) {
        // Recovers the Intent inside the PendingIntent of the last foreground notification's first
        // action, so a test can resend it as a press would.
        Notification n = shadowOf(service).getLastForegroundNotification();
        return shadowOf(n.actions[0].actionIntent).getSavedIntent();
    }

    @Test
    public void aCallGoesForegroundWithItsNotificationAndLocksOnce() {
        onWifi();
        ServiceController<OtoCallService> call = startCall();
        OtoCallService service = call.get();

        assertTrue(OtoCallService.active);
        // The notification id and the microphone foreground type are pinned by value.
        assertEquals(4101, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE, service.getForegroundServiceType());
        Notification n = shadowOf(service).getLastForegroundNotification();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, nm.getNotificationChannels().size());
        assertEquals(nm.getNotificationChannels().get(0).getId(), n.getChannelId());
        assertEquals("OTO", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Call in progress", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Hang up", n.actions[0].title.toString());
        // Hang up targets the service itself with its own action string, so a press comes back to
        // the service as a start command.
        Intent hangUp = hangUpIntent(service);
        assertEquals(OtoCallService.class.getName(), hangUp.getComponent().getClassName());
        assertEquals("com.example.callapp.action.HANGUP", hangUp.getAction());
        ShadowPendingIntent open = shadowOf(n.contentIntent);
        assertTrue(open.isActivityIntent());
        assertEquals(MainActivity.class.getName(), open.getSavedIntent().getComponent().getClassName());

        PowerManager.WakeLock wakeLock = service.wakeLock;
        WifiManager.WifiLock wifiLock = service.wifiLock;
        assertTrue(wakeLock.isHeld());
        assertTrue(wifiLock.isHeld());

        // A second start command for the same call must reuse the held locks rather than take new
        // ones.
        call.startCommand(0, 2);
        assertSame(wakeLock, service.wakeLock);
        assertSame(wifiLock, service.wifiLock);
    }

    @Test
    public void offWifiNoWifiLockIsTaken() {
        OtoCallService service = startCall().get();
        assertTrue(service.wakeLock.isHeld());
        assertNull(service.wifiLock);
    }

    @Test
    public void hangUpDuringACallGoesThroughTheCallControllerElseTheServiceStopsItself() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ServiceController<OtoCallService> call = startCall();
        Intent hangUp = hangUpIntent(call.get());

        // With a call active, the resent hang-up intent is expected to stop the service through
        // Context.stopService, the path CallController.hangUp takes, not through stopSelf.
        call.withIntent(hangUp).startCommand(0, 2);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(OtoCallService.class.getName(), stopped.getComponent().getClassName());
        assertFalse(shadowOf(call.get()).isStoppedBySelf());
        call.destroy();

        // A fresh service started directly by the hang-up intent finds no call, so it stops itself
        // and never becomes active.
        OtoCallService idle = Robolectric.buildService(OtoCallService.class, hangUp).create().startCommand(0, 1).get();
        assertTrue(shadowOf(idle).isStoppedBySelf());
        assertFalse(OtoCallService.active);
    }

    @Test
    public void aCallStopsItselfAfter35Minutes() {
        OtoCallService service = startCall().get();
        // Advancing only the main looper's clock triggers the limit: 34 minutes leave the call
        // running, and one more minute stops it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(34));
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theEndOfTheServiceReleasesEverythingAndTheEngineOnceNoScreenIsLeft() {
        onWifi();
        FlutterEngine callEngine = new FlutterEngine();
        FlutterEngineCache.getInstance().put("oto_call_engine", callEngine);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The first call starts and ends while a screen is alive, so its end leaves the engine
        // cached and intact.
        startCall().destroy();
        // A screen is still alive: the engine stays.
        assertSame(callEngine, FlutterEngineCache.getInstance().get("oto_call_engine"));
        assertFalse(callEngine.isDestroyed());

        ServiceController<OtoCallService> call = startCall();
        OtoCallService service = call.get();
        PowerManager.WakeLock wakeLock = service.wakeLock;
        WifiManager.WifiLock wifiLock = service.wifiLock;
        // Order matters: the screen is destroyed during the second call, which keeps the engine,
        // so that the service's onDestroy is the one that finds no screen left and releases it.
        screen.pause().stop().destroy();
        call.destroy();
        assertFalse(OtoCallService.active);
        assertFalse(wakeLock.isHeld());
        assertFalse(wifiLock.isHeld());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
        // Idling past the 35 minutes after onDestroy shows the timeout was cancelled, since the
        // destroyed service never stops itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(35));
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertFalse(FlutterEngineCache.getInstance().contains("oto_call_engine"));
        assertTrue(callEngine.isDestroyed());
    }

    @Test
    public void removingTheTaskStopsTheService() {
        OtoCallService service = startCall().get();
        // Removing the app's task, here with a null intent, must make the service stop itself.
        service.onTaskRemoved(null);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void failingToGoForegroundStopsTheServiceWithoutACall() {
        // Only create runs first, so the shadow can be set to throw from startForeground before
        // onStartCommand reaches it.
        ServiceController<OtoCallService> controller =
                Robolectric.buildService(OtoCallService.class, new Intent(app, OtoCallService.class)).create();
        shadowOf(controller.get()).setThrowInStartForeground(new IllegalStateException("not allowed"));
        controller.startCommand(0, 1);
        // A refused foreground start leaves no call active, stops the service and takes no wake
        // lock, so locks come only after the foreground start succeeds.
        assertFalse(OtoCallService.active);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertNull(controller.get().wakeLock);
    }
}
