/*
 * Hides the guide view on tap and opens the more-games screen when a request is pending or the
 * remote switch is on.
 */
package info.miraren;

import com.online.config.AppCenterConfig;
import android.view.View;

final class GuideClickListener implements View.OnClickListener {
    GuideClickListener(GameEntryActivity activity) {
        this.activity = activity;
    }

    private GameEntryActivity activity;

    @Override
    public final void onClick(View v) {
        this.activity.guideView.setVisibility(View.GONE);
        String forceEnterEntryActivity = "off";
        try {
            forceEnterEntryActivity = AppCenterConfig.getConfigParam(activity, "forceEnterAppCenterAfterShowGuideView");
        } catch (Exception e) {}
        // Reads as pending || (value non-null and "on"); a failed fetch keeps the value "off".
        if (activity.moreGamesPending || (forceEnterEntryActivity != null) && (forceEnterEntryActivity.equals("on"))) {
            GameEntryActivity.openMoreGames(activity);
            activity.moreGamesPending = false;
        }
    }
}
