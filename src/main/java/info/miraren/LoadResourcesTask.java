package info.miraren;

import android.content.Context;

/** Installs the game's files for the second entry screen. */
final class LoadResourcesTask extends GameFilesTask {
    LoadResourcesTask(GameEntry2Activity activity, Context context, LoadListener listener) {
        super(context, listener);
        this.activity = activity;
    }

    private GameEntry2Activity activity;

    @Override
    final void prepare() {
        activity.installResources();
    }
}
