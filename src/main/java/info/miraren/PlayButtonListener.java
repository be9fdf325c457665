package info.miraren;

import android.view.View;

final class PlayButtonListener implements View.OnClickListener {
    PlayButtonListener(GameEntryActivity activity) {
        this.activity = activity;
    }

    private GameEntryActivity activity;

    @Override
    public final void onClick(View v) {
        GameEntryActivity.launchGame(activity);
    }
}
