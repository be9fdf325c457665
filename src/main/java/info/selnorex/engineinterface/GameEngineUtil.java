package info.selnorex.engineinterface;

import android.content.Context;

import com.agames.ns.dale.R;
import com.eabmobile.flash.FlashPaths;

import info.miraren.GameConfig;
import info.selnorex.appcenter.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.JarFile;

/**
 * The bridge to the game engine, which comes as engine.jar in the app's files folder. The engine
 * itself is a stand-in on this host (stubs/info/selnorex/engine): loading it opens its jar.
 */
public class GameEngineUtil {
	/** whether the engine is loaded */
	public static boolean mInited = false;

	/** puts the game's icon into the game's folder */
	public static void copyIcon(Context context) {
		// The game's folder may not exist yet. getGameDir's path is joined straight to the file
		// name, so it ends with a separator.
		GameConfig.ensureDir(GameConfig.getGameDir(GameConfig.apkId));
		copy(context.getResources().openRawResource(R.drawable.gameicon), GameConfig.getGameDir(GameConfig.apkId) + "icon.png");
	}

	/** puts the gamepad pictures (assets/gamepad) into the launcher's gamepad folder */
	public static void copyGamePadRes(Context context) {
		String dir = FlashPaths.basePath + "/gamepad/";
		GameConfig.ensureDir(dir);
		try {
			// A failing asset listing stops all the copies. A single failing copy is only logged
			// and the rest go on.
			for (String name : context.getAssets().list("gamepad")) {
				copy(context.getAssets().open("gamepad/" + name), dir + name);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** puts engine.jar from the assets into the app's files folder, if it is not there */
	public static void initEngineRes(Context context) {
		File jar = engineJar(context);
		// A missing file also has length 0, so both a missing jar and an empty one are copied
		// again. A non-empty jar is kept, even an older one.
		if (jar.length() > 0)
			return;
		GameConfig.ensureDir(jar.getParent());
		try {
			copy(context.getAssets().open("engine.jar"), jar.getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** loads the engine from its engine.jar, once; a jar that does not open leaves it unloaded */
	public static void initGameEngine(Context context) {
		if (mInited)
			return;
		// The jar is only opened and closed again. The flag is set only once it opened, so a
		// failure leaves the engine unloaded and a later call tries again.
		try (JarFile jar = new JarFile(engineJar(context))) {
			mInited = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static File engineJar(Context context) {
		// A fixed /data/data path rather than getFilesDir; the tests' APP_FILES is the same
		// folder.
		return new File("/data/data/" + context.getPackageName() + "/files/engine.jar");
	}

	private static void copy(InputStream in, String path) {
		// Listing in as a resource closes the input stream as well as the file, even when the copy
		// fails.
		try (InputStream is = in; OutputStream os = new FileOutputStream(path)) {
			AppUtils.copy(is, os);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
