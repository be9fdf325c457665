/*
 * Tells the user, in a long toast over the game center screen, that the game engine update did not
 * succeed.
 */
package info.selnorex.appcenter;

import android.widget.Toast;

final class EngineUpdateFailRunnable implements Runnable {
	EngineUpdateFailRunnable(AppCenter center) {
		this.center = center;
	}

	private AppCenter center;

	@Override
	public void run() {
		Toast.makeText(center, "The game engine could not be updated.", Toast.LENGTH_LONG).show();
	}
}
