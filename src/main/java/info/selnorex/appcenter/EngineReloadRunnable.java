package info.selnorex.appcenter;

import info.selnorex.engineinterface.GameEngineUtil;

/** A new engine.jar has come: the loaded engine is loaded again from it. */
final class EngineReloadRunnable implements Runnable {
	/**
	 * The engine is loaded again on run, not here, so the new engine.jar has to be in place before
	 * this is run.
	 */
	EngineReloadRunnable(AppCenter center) {
		this.center = center;
	}

	private AppCenter center;

	@Override
	public void run() {
		// initGameEngine returns at once while the flag is set, so clearing it first is what makes
		// it open the new jar.
		GameEngineUtil.mInited = false;
		GameEngineUtil.initGameEngine(center);
	}
}
