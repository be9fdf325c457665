package info.selnorex.appcenter;

import info.miraren.GameConfig;

/** The game center's first run and its exit. */
final class AppHelper {
	private static AppCenter center;

	AppHelper(AppCenter center) {
		AppHelper.center = center;
	}

	/** the folders the downloaded games go to */
	static void prepareFirstRun() {
		GameConfig.ensureDir(GameConfig.getStoragePath() + "/.zzcs/home/");
		GameConfig.ensureDir(GameConfig.getRomDir());
	}

	static void exitApp() {
		AppCenter.requestExit(center);
	}
}
