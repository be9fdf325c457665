package info.miraren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

final class QuitYesListener implements DialogInterface.OnClickListener {
    QuitYesListener(Activity activity, AlertDialog alert) {
        this.activity = activity;
        this.alert = alert;
    }

    private Activity activity;
    private AlertDialog alert;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        alert.dismiss();
        activity.finish();
    }
}
