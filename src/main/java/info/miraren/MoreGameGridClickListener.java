package info.miraren;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

final class MoreGameGridClickListener implements AdapterView.OnItemClickListener {
    MoreGameGridClickListener(MoreGameActivity activity) {
        this.activity = activity;
    }

    private MoreGameActivity activity;

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        GameItem game = (GameItem) activity.gridItems.get(position);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(game.url)));
    }
}
