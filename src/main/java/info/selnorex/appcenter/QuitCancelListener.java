/*
 * The quit dialog's No button: it only closes the dialog and leaves the screen running.
 */
package info.selnorex.appcenter;

import android.content.DialogInterface;

final class QuitCancelListener implements DialogInterface.OnClickListener {
	QuitCancelListener(AppCenter center) {
		this.center = center;
	}

	private AppCenter center;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
