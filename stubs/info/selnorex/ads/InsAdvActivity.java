package info.selnorex.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import info.selnorex.engine.GameScreenActivity;

/**
 * Stand-in for the ad service's interstitial before a game: it shows no ad and hands the game
 * it was given (pkgtype, romname, apkid) on to the engine's game screen.
 */
public class InsAdvActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, GameScreenActivity.class);
		intent.putExtras(getIntent());
		startActivity(intent);
		finish();
	}
}
