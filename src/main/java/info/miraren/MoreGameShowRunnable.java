package info.miraren;

final class MoreGameShowRunnable implements Runnable {
    MoreGameShowRunnable(MoreGameActivity activity) {
        this.activity = activity;
    }

    private MoreGameActivity activity;

    @Override
    public final void run() {
        MoreGameActivity.showGameList(activity);
    }
}
