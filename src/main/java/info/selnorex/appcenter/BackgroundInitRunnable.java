package info.selnorex.appcenter;

/** The game center's start in the background: the version check, then the data. */
final class BackgroundInitRunnable implements Runnable {
	BackgroundInitRunnable(AppCenter center) {
		this.center = center;
	}

	private AppCenter center;

	@Override
	public void run() {
		AppCenter.fetchLatestVersionInfo(center);
		if (center.latestVersionFound && center.latestVersionCode > center.packageInfo.versionCode) {
			center.handler.post(() -> AppCenter.showUpdateSelfDialog(center));
			return;
		}
		loadData(center);
	}

	/** the engine, the games, then the start check */
	static void loadData(AppCenter center) {
		AppCenter.updateEngineJar(center);
		AppCenter.loadRepositoryData(center);
		center.scheduleStartCheck();
	}
}
