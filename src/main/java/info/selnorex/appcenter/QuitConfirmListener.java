/*
 * The quit dialog's Yes button asks AppCenter to exit, closes the dialog and then finishes the
 * game center screen.
 */
package info.selnorex.appcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class QuitConfirmListener implements DialogInterface.OnClickListener {
	QuitConfirmListener(AppCenter center, AlertDialog alert) {
		this.center = center;
		this.alert = alert;
	}

	private AppCenter center;
	private AlertDialog alert;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppCenter.requestExit(center);
		alert.dismiss();
		center.finish();
	}
}
