/*
 * Logs a click on a suggested game and opens its url with a view intent, using the tapped position
 * as an index into suggestGamesShown.
 */
package info.miraren;

import com.online.config.AppCenterConfig;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

final class GameEntryClickListener implements AdapterView.OnItemClickListener {
    GameEntryClickListener(GameEntryActivity activity) {
        this.activity = activity;
    }

    private GameEntryActivity activity;

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        AppCenterConfig.logEvent(this.activity, "MainActivitySuggestGameClick");
        GameItem game = (GameItem)activity.suggestGamesShown.get(position);
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(game.url));
            this.activity.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
