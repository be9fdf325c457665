package info.miraren;

final class LoadSuggestRunnable implements Runnable {
    LoadSuggestRunnable(GameEntryActivity activity) {
        this.activity = activity;
    }

    private GameEntryActivity activity;

    @Override
    public final void run() {
        GameEntryActivity.loadSuggestGames(activity);
    }
}
