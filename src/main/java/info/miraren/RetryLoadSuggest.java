package info.miraren;

final class RetryLoadSuggest implements Runnable {
    RetryLoadSuggest(GameEntryActivity activity) {
        this.activity = activity;
    }

    private GameEntryActivity activity;

    @Override
    public final void run() {
        activity.startEntryFlow();
    }
}
