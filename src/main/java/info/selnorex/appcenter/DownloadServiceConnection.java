package info.selnorex.appcenter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class DownloadServiceConnection implements ServiceConnection {
	DownloadServiceConnection(AppCenter center) {
		this.center = center;
	}

	private AppCenter center;

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		center.downloadService = ((DownloadQueueService.LocalBinder) service).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		center.downloadService = null;
	}
}
