package com.eabmobile.flash;

import info.miraren.GameConfig;

public class FlashPaths {
	/** the launcher's folder on the SD card */
	public static final String basePath = GameConfig.getStoragePath() + "/.zzcs";
	/** where the flash game's asset parts are joined before they are unpacked */
	public static final String tempZipPath = basePath + "/flash/flash.zip";
}
