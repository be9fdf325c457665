package info.miraren;

final class RefreshListRunnable implements Runnable {
    RefreshListRunnable(GameEntryActivity activity) {
        this.activity = activity;
    }

    private GameEntryActivity activity;

    @Override
    public final void run() {
        GameEntryActivity.refreshGameList(activity);
    }
}
