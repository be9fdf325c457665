package info.miraren;

final class SuggestGameLoader implements Runnable {
    SuggestGameLoader(SuggestGameActivity activity) {
        this.activity = activity;
    }

    private SuggestGameActivity activity;

    @Override
    public final void run() {
        SuggestGameActivity.loadGameList(activity);
    }
}
