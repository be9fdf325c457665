package info.miraren;

final class SuggestGameShowRunnable implements Runnable {
    SuggestGameShowRunnable(SuggestGameActivity activity) {
        this.activity = activity;
    }

    private SuggestGameActivity activity;

    @Override
    public final void run() {
        SuggestGameActivity.showGameList(activity);
    }
}
