package s1;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/** Android 8+ notification channel of the call service. */
public final class j_2 {
    private static final String CHANNEL_ID = "oto_call";

    public static String j() {
        return CHANNEL_ID;
    }

    public static NotificationChannel d(NotificationManager nm) {
        return nm.getNotificationChannel(CHANNEL_ID);
    }

    public static NotificationChannel c() {
        return new NotificationChannel(CHANNEL_ID, "Calls", NotificationManager.IMPORTANCE_LOW);
    }

    /** An ongoing call notice makes no sound and does not vibrate. */
    public static void k(NotificationChannel ch) {
        ch.setSound(null, null);
        ch.enableVibration(false);
    }

    /** No badge, and shown in full on the lock screen like the notification itself. */
    public static void r(NotificationChannel ch) {
        ch.setShowBadge(false);
        ch.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    public static Notification.Builder b(Context context) {
        return new Notification.Builder(context, CHANNEL_ID);
    }
}
