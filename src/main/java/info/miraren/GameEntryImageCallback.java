package info.miraren;

import android.view.View;

final class GameEntryImageCallback extends ListIconCallback {
    GameEntryImageCallback(GameEntryAdapter adapter) {
        this.adapter = adapter;
    }

    private GameEntryAdapter adapter;

    @Override
    final View list() {
        return adapter.activity.recommendList;
    }
}
