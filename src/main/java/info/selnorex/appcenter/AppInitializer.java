package info.selnorex.appcenter;

import com.eabmobile.flash.FlashPaths;

import info.miraren.GameConfig;

/** Makes the folders the game center writes: the engine's and the one of its downloads. */
final class AppInitializer {
	static void init() {
		GameConfig.ensureDir("/data/data/" + AppUtils.context.getPackageName() + "/files");
		GameConfig.ensureDir(FlashPaths.basePath);
	}
}
