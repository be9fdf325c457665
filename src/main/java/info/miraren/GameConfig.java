package info.miraren;

import android.os.Environment;

import java.io.File;
import java.util.Vector;

/**
 * The game's settings and folders, shared by the entry screens, the engine and the game center.
 */
public class GameConfig {
	// read from assets/config.xml
	public static int gameType;
	public static String romName;
	public static String apkId;
	public static String gameName;
	public static int controllerType;
	public static String dpadOption;

	// the game being started
	public static int runMode;
	public static String runningApkId;
	public static boolean quickSaveReady = false;

	/** the MAME rom comes as asset parts gamerom00, gamerom01, ...; a missing part ends the copy */
	public static int romPartCount = 10;
	/** stored as "performance_options" on a slow cpu */
	public static String lowPerformanceOption = "low";

	// the game center
	public static boolean appCenterEnabled = false;
	public static boolean appStarted = false;
	public static boolean startedFromShortcut = false;
	public static String webAddress;
	public static String engineBaseUrl;
	public static int screenDensity;
	/** the games the game center's repositories list, for its main screen */
	public static Vector gameListInfo = new Vector();

	public static String getStoragePath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/** where the MAME roms are kept */
	public static String getRomDir() {
		return getStoragePath() + "/.zzcs/roms/";
	}

	/** the folder of one game: its rom, config.xml and icon */
	public static String getGameDir(String apkId) {
		return getStoragePath() + "/.zzcs/home/" + apkId + "/";
	}

	public static void ensureDir(String path) {
		new File(path).mkdirs();
	}
}
