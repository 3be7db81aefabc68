package com.cloudwebrtc.webrtc.audio;

import android.app.Notification;

/** Android 12+: the foreground service's notification is shown at once. */
public final class a_2 {
    public static void k(Notification.Builder b) {
        b.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
    }
}
