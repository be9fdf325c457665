package info.miraren;

final class MoreGameLoader implements Runnable {
    MoreGameLoader(MoreGameActivity activity) {
        this.activity = activity;
    }

    private MoreGameActivity activity;

    @Override
    public final void run() {
        MoreGameActivity.loadGameList(activity);
    }
}
