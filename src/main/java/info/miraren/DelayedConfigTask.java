package info.miraren;

final class DelayedConfigTask implements Runnable {
    DelayedConfigTask(GameEntry2Activity activity) {
        this.activity = activity;
    }

    private GameEntry2Activity activity;

    @Override
    public final void run() {
        activity.onConfigLoaded();
    }
}
