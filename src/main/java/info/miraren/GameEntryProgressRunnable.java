package info.miraren;

final class GameEntryProgressRunnable implements Runnable {
    GameEntryProgressRunnable(GameEntryCallback callback, int progress) {
        this.callback = callback;
        this.progress = progress;
    }

    private GameEntryCallback callback;
    private int progress;

    @Override
    public final void run() {
        callback.activity.progressDialog.setProgress(progress);
    }
}
