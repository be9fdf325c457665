package info.miraren;

import android.content.Context;

/** Prepares the game's files for the entry screen. */
final class InitTask extends GameFilesTask {
    InitTask(GameEntryActivity activity, Context context, LoadListener listener) {
        super(context, listener);
        this.activity = activity;
    }

    private GameEntryActivity activity;

    @Override
    final void prepare() {
        GameEntryActivity.prepareGameResources(activity);
    }
}
