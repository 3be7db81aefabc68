package p;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** Android 11+ way into the foreground, with the service type that the manifest declares. */
public final class b_2 {
    public static void p(Service service, Notification n) {
        service.startForeground(4101, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
    }
}
