package info.miraren;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** GameService's alarm: runs the service again. */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new StartupRunnable(context).run();
    }
}
