/*
 * Keeps a call running as a foreground service with an ongoing call notification, and cleans up
 * once the call ends. A normal start shows the notification, sets the shared active flag, takes a
 * partial wake lock and, on Wi-Fi, a Wi-Fi lock, and schedules a stop after 35 minutes. The
 * notification's Hang up button sends an intent back to this same service, which passes it to the
 * static hangUpTarget that MainActivity sets. onDestroy undoes each of these steps. When
 * ActivityCounter shows no live activity, it also removes and destroys the cached call engine.
 * MainActivity runs the same engine cleanup, so whichever of the two finishes last releases the
 * engine.
 */
package com.example.my_first_app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import calls.CallController;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import state.ActivityCounter;

public final class OtoCallService extends Service {

  /**
   * True from a successful foreground start until onDestroy. MainActivity reads it to decide on
   * back presses and engine release, and volatile makes a write on one thread visible to the
   * others.
   */
  public static volatile boolean active;

  // Target of the notification's hang-up action.
  public static volatile CallController hangUpTarget;

  /**
   * Action of the intent the notification's Hang up button sends back to this service.
   */
  private static final String ACTION_HANGUP = "com.example.callapp.action.HANGUP";

  private static final String CHANNEL_ID = "oto_call";

  // Upper bound on a call; the timeout task runs once it has passed.
  private static final long MAX_CALL_DURATION_MS = 35L * 60L * 1000L;

  /**
   * Posts to the main looper, so the timeout's stopSelf runs on the main thread.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Kept as a field so that onDestroy can cancel this exact Runnable with removeCallbacks.
   */
  public final Runnable timeoutTask = this::stopSelf;

  /**
   * Null until acquired, and set back to null in onDestroy.
   */
  public PowerManager.WakeLock wakeLock;
  public WifiManager.WifiLock wifiLock;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  public final Notification buildNotification() {
    Notification.Builder b;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      // The channel is created once and reused on later calls, since Android keeps most channel
      // settings fixed once a channel exists.
      if (nm.getNotificationChannel(CHANNEL_ID) == null) {
        NotificationChannel ch =
            new NotificationChannel(CHANNEL_ID, "Calls", NotificationManager.IMPORTANCE_LOW);
        // An ongoing call notice makes no sound and does not vibrate.
        ch.setSound(null, null);
        ch.enableVibration(false);
        // No badge, and shown in full on the lock screen like the notification itself.
        ch.setShowBadge(false);
        ch.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        nm.createNotificationChannel(ch);
      }
      b = new Notification.Builder(this, CHANNEL_ID);
    } else {
      // Before Android O there are no channels, so the low priority is set on the builder instead.
      b = new Notification.Builder(this).setPriority(Notification.PRIORITY_LOW);
    }

    // Tapping the notification returns to the app.
    Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());

    Intent hangup = new Intent(this, OtoCallService.class).setAction(ACTION_HANGUP);
    // Request code 1 keeps this PendingIntent separate from the content intent, which uses 0.
    PendingIntent hangupPi = PendingIntent.getService(this, 1, hangup,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    // setWhen with setUsesChronometer shows a timer counting up from the moment the notification
    // is built.
    b.setSmallIcon(android.R.drawable.stat_sys_phone_call)
        .setContentTitle("OTO")
        .setContentText("Call in progress")
        .setOngoing(true)
        .setOnlyAlertOnce(true)
        .setShowWhen(true)
        .setWhen(System.currentTimeMillis())
        .setUsesChronometer(true)
        .setCategory(Notification.CATEGORY_CALL)
        .setVisibility(Notification.VISIBILITY_PUBLIC)
        .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Hang up", hangupPi);

    // The launch intent is null when the package has no launcher activity; the notification then
    // has no tap action.
    if (launch != null) {
      b.setContentIntent(PendingIntent.getActivity(this, 0, launch,
          PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      // Shows the notification at once, without the delay Android 12 and later may apply to
      // foreground services.
      b.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
    }
    return b.build();
  }

  @Override
  public int onStartCommand(Intent intent, final int flags, final int startId) {
    // Hang-up action from the notification.
    if (ACTION_HANGUP.equals(intent != null ? intent.getAction() : null)) {
      final CallController target = hangUpTarget;
      // While a call runs, the hang-up goes to the controller and the service stays up. With no
      // call or no target, the notification is stale, so the service stops itself.
      if (active && target != null) {
        try {
          target.hangUp();
        } catch (Exception ignored) {
        }
      } else {
        stopSelf();
      }
      return START_NOT_STICKY;
    }

    // A repeat start during a call is ignored, so the notification and locks are not set up twice.
    if (active) {
      return START_NOT_STICKY;
    }

    try {
      Notification n = buildNotification();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // On R and later the microphone foreground type is passed as well. Id 4101 is shared with
        // the fallback path, so both use the same notification slot.
        startForeground(4101, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
      } else {
        startForeground(4101, n);
      }
    } catch (Exception e) {
      // Could not go foreground with the full notification: try a minimal
      // one, then stop.
      try {
        // Still gives the service a foreground notification before it stops, even though the full
        // one failed.
        Notification n = new Notification.Builder(this)
            .setSmallIcon(android.R.drawable.stat_sys_phone_call)
            .setContentTitle("OTO")
            .build();
        startForeground(4101, n);
      } catch (Exception ignored) {
      }
      stopSelf();
      return START_NOT_STICKY;
    }
    // Set only after startForeground succeeded; the failure path returns before this, so active
    // stays false.
    active = true;

    try {
      PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
      PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OTO:call");
      // Not reference counted, so a single release frees it. The timeout frees it on its own after
      // 35 minutes, even if onDestroy never runs.
      wl.setReferenceCounted(false);
      wl.acquire(MAX_CALL_DURATION_MS);
      wakeLock = wl;
    } catch (Exception ignored) {
    }

    // Keep Wi-Fi from idling into powersave while a call runs over Wi-Fi.
    try {
      ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
      // Without an active network the capabilities are null, and no Wi-Fi lock is taken.
      if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Low-latency mode on Q and later, high-performance mode on older releases.
        int mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            ? WifiManager.WIFI_MODE_FULL_LOW_LATENCY
            : WifiManager.WIFI_MODE_FULL_HIGH_PERF;
        WifiManager.WifiLock wl = wm.createWifiLock(mode, "OTO:call");
        wl.setReferenceCounted(false);
        wl.acquire();
        wifiLock = wl;
      }
    } catch (Exception ignored) {
    }

    // Scheduled last, so the timeout only exists for a start that succeeded.
    handler.postDelayed(timeoutTask, MAX_CALL_DURATION_MS);
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    // Removed first so that the timeout cannot call stopSelf again once destruction has begun.
    handler.removeCallbacks(timeoutTask);
    try {
      // The wake lock may already have expired through its own timeout, so it is released only if
      // still held.
      if (wakeLock != null && wakeLock.isHeld()) {
        wakeLock.release();
      }
    } catch (Exception ignored) {
    }
    wakeLock = null;
    try {
      if (wifiLock != null && wifiLock.isHeld()) {
        wifiLock.release();
      }
    } catch (Exception ignored) {
    }
    wifiLock = null;
    // Cleared before the engine check below, so that check sees no running call.
    active = false;
    try {
      stopForeground(STOP_FOREGROUND_REMOVE);
    } catch (Exception ignored) {
    }

    if (ActivityCounter.liveCount <= 0 && !active) {
      FlutterEngineCache engines = FlutterEngineCache.getInstance();
      if (engines.contains("oto_call_engine")) {
        FlutterEngine callEngine = engines.get("oto_call_engine");
        // Putting null clears the cache entry before the engine is destroyed, so no one can fetch
        // an engine that is being torn down.
        engines.put("oto_call_engine", null);
        if (callEngine != null) {
          try {
            callEngine.destroy();
          } catch (Exception ignored) {
          }
        }
      }
    }

    super.onDestroy();
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    // Removing the app from recents ends the service, and with it the notification and locks.
    stopSelf();
    super.onTaskRemoved(rootIntent);
  }
}
