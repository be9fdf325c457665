package info.selnorex.appcenter;

import android.content.DialogInterface;

import java.io.File;

/** Yes to the update: download it, then install it if its md5 is right, else go on. */
final class UpdateConfirmListener implements DialogInterface.OnClickListener, Runnable {
	UpdateConfirmListener(AppCenter center) {
		this.center = center;
	}

	private AppCenter center;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// This listener is also the download's end callback.
		center.downloadService.download(center.latestLocation, AppCenter.apkFilePath, this);
	}

	/** the download has ended */
	@Override
	public void run() {
		// A download that failed, was cut short or was changed hashes to something else, so the
		// start goes on without installing.
		if (new Md5Handler().md5Calc(new File(AppCenter.apkFilePath)).equalsIgnoreCase(center.latestMd5)) {
			// The install is posted through the center's handler rather than run on the download's
			// callback.
			center.handler.post(() -> AppCenter.installUpdate(center));
		} else {
			BackgroundInitRunnable.loadData(center);
		}
	}
}
