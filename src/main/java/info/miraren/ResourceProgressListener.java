package info.miraren;

import android.content.Intent;

import info.selnorex.appcenter.AppCenter;

/** The second entry screen's listener: its progress bar, then the game or the game center. */
final class ResourceProgressListener implements LoadListener {
    ResourceProgressListener(GameEntry2Activity activity) {
        this.activity = activity;
    }

    private GameEntry2Activity activity;

    @Override
    public final void onProgress(int percent) {
        activity.progressBar.setProgress(percent);
    }

    @Override
    public final void onStatus(String text) {
        // the screen shows no text while it prepares
    }

    @Override
    public final void onLoadComplete() {
        if (activity.destroyed || activity.isFinishing())
            return;
        if (activity.openHappyBayOnStart) {
            activity.copyEngineJar();
            activity.copyEngineLib();
            Intent intent = new Intent(activity, AppCenter.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            activity.startActivity(intent);
            activity.finish();
        } else {
            activity.launchGame();
        }
    }
}
