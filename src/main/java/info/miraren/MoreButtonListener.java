package info.miraren;

import android.view.View;

/** More games: the guide first while it is due, then the list, the link or the game center. */
class MoreButtonListener implements View.OnClickListener {
    MoreButtonListener(GameEntryActivity activity) {
        this.activity = activity;
    }

    private GameEntryActivity activity;

    @Override
    public final void onClick(View v) {
        if (activity.showAppCenterOption) {
            activity.guideView.setVisibility(View.VISIBLE);
            activity.moreGamesPending = true;
            return;
        }
        GameEntryActivity.openMoreGames(activity);
    }
}
