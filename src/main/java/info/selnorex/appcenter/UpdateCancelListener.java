package info.selnorex.appcenter;

import android.content.DialogInterface;

/** No to the update: the start goes on. */
final class UpdateCancelListener implements DialogInterface.OnClickListener {
	UpdateCancelListener(AppCenter center) {
		this.center = center;
	}

	private AppCenter center;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The click comes on the UI thread, so loading goes to its own thread.
		new Thread(() -> BackgroundInitRunnable.loadData(center)).start();
	}
}
