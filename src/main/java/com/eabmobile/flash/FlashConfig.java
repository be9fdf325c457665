package com.eabmobile.flash;

/** The screen and the flash game's folder. */
public class FlashConfig {
	public static int screenWidth;
	public static int screenHeight;
	/** the game comes as asset parts flash00, flash01, ...; a missing part ends the copy */
	public static int assetPartCount = 10;

	public static String getGamePath(String apkId) {
		return FlashPaths.basePath + "/flash/" + apkId;
	}
}
