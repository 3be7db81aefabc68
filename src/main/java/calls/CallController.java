package calls;

import android.content.Context;
import android.content.Intent;

import com.example.my_first_app.OtoCallService;

/**
 * Target of the notification's hang-up action. Ending the call stops OtoCallService, whose
 * onDestroy then tears down. Holds the application context, as it outlives the screen.
 */
public final class CallController {
    private final Context context;

    public CallController(Context context) {
        this.context = context.getApplicationContext();
    }

    public void hangUp() {
        context.stopService(new Intent(context, OtoCallService.class));
    }
}
