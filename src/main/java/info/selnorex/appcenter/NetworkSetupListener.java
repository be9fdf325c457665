package info.selnorex.appcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/** The no network dialog: open the network settings; the game center starts again later. */
final class NetworkSetupListener implements DialogInterface.OnClickListener {
	NetworkSetupListener(AppCenter center, AlertDialog alert) {
		this.center = center;
		this.alert = alert;
	}

	private AppCenter center;
	private AlertDialog alert;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is closed before the game center ends.
		alert.dismiss();
		center.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		// The game center ends here, so coming back from the settings starts it again.
		center.finish();
	}
}
