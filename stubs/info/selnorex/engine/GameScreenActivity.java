package info.selnorex.engine;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import info.miraren.GameConfig;

import java.io.File;

/**
 * Stand-in for the game engine's game screen (the emulator that engine.jar and its native cores
 * carry on a device). It runs no game: it shows the game it was handed, its type, its rom and
 * whether that rom file is where the entry screen put it.
 */
public class GameScreenActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int type = getIntent().getIntExtra("pkgtype", 0);
		String rom = getIntent().getStringExtra("romname");
		String apkId = getIntent().getStringExtra("apkid");
		String path = type == 1 ? GameConfig.getRomDir() + rom + ".zip"
				: GameConfig.getGameDir(apkId) + rom + (type == 2 ? ".nes" : ".zip");
		TextView text = new TextView(this);
		text.setText("Game type " + type + ", rom " + rom + ": "
				+ (new File(path).isFile() ? "found at " : "missing at ") + path);
		setContentView(text);
	}
}
