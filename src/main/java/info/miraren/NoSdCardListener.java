package info.miraren;

import android.app.Activity;
import android.content.DialogInterface;

/** The no SD card dialog's button: the screen cannot run, it ends. */
final class NoSdCardListener implements DialogInterface.OnClickListener {
    NoSdCardListener(Activity activity) {
        this.activity = activity;
    }

    private Activity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
