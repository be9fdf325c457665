/*
 * Relays loading events to a GameEntryActivity. Progress and status updates are posted to its
 * handler, while completion closes the progress dialog and may reveal the guide view.
 */
package info.miraren;

import com.online.config.AppCenterConfig;
import android.view.View;

final class GameEntryCallback implements LoadListener {
    GameEntryCallback(GameEntryActivity activity) {
        this.activity = activity;
    }

    final GameEntryActivity activity;

    @Override
    public final void onProgress(int i) {
        this.activity.handler.post(new GameEntryProgressRunnable(this, i));
    }

    @Override
    public final void onLoadComplete() {
        // Once the activity is destroyed, completion touches none of its dialog or views.
        if (activity.destroyed)
            return;
        activity.progressDialog.dismiss();
        if (activity.showAppCenterOption) {
            activity.guideView.setVisibility(View.VISIBLE);
            AppCenterConfig.logEvent(activity, "showpic");
        }
    }

    @Override
    public final void onStatus(String text) {
        this.activity.handler.post(new GameEntryStatusRunnable(this, text));
    }
}
