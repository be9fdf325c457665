package info.selnorex.appcenter;

import android.content.DialogInterface;

/** The game list could not be fetched: the game center ends. */
final class DownloadErrorListener implements DialogInterface.OnClickListener {
	DownloadErrorListener(AppCenter center) {
		this.center = center;
	}

	private AppCenter center;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		center.finish();
	}
}
