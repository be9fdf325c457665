package info.miraren;

import android.content.Context;
import android.content.Intent;

/** Starts the recall service once a screen has stored its last run time. */
public class StartupRunnable implements Runnable {
    public StartupRunnable(Context context) {
        this.context = context;
    }

    private Context context;

    @Override
    public final void run() {
        context.startService(new Intent(context, GameService.class));
    }
}
