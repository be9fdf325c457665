package info.selnorex.appcenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import info.miraren.GameConfig;

/** Message 0, the start check: the game center's main screen takes over from the splash. */
final class AppMessageHandler extends Handler {
	AppMessageHandler(AppCenter center) {
		super(Looper.getMainLooper());
		this.center = center;
	}

	private AppCenter center;

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 0 || center.exitRequested)
			return;
		if (center.appList != null)
			GameConfig.gameListInfo = center.appList;
		Intent intent = new Intent(center, RemoteInTab.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		center.startActivity(intent);
		center.finish();
	}
}
