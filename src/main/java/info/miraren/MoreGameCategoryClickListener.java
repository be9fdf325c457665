package info.miraren;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/** Opens a category's own list, under its name. */
final class MoreGameCategoryClickListener implements AdapterView.OnItemClickListener {
    MoreGameCategoryClickListener(MoreGameActivity activity) {
        this.activity = activity;
    }

    private MoreGameActivity activity;

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        // the games' grid is the list's header: the categories come after it
        int index = position - activity.gameList.getHeaderViewsCount();
        if (index < 0)
            return;
        GameCategory category = (GameCategory) activity.categoryHeaders.get(index);
        Intent intent = new Intent(activity, MoreGameActivity.class);
        intent.putExtra("suggestgamexml", category.url);
        intent.putExtra("title", category.name);
        activity.startActivity(intent);
    }
}
