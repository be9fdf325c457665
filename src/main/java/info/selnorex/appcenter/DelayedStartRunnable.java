package info.selnorex.appcenter;

final class DelayedStartRunnable implements Runnable {
	DelayedStartRunnable(AppCenter center) {
		this.center = center;
	}

	private AppCenter center;

	@Override
	public void run() {
		AppCenter.initPreferences(center);
	}
}
