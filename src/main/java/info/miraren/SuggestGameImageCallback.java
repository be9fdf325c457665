package info.miraren;

import android.view.View;

final class SuggestGameImageCallback extends ListIconCallback {
    SuggestGameImageCallback(SuggestGameAdapter adapter) {
        this.adapter = adapter;
    }

    private SuggestGameAdapter adapter;

    @Override
    final View list() {
        return adapter.activity.gameList;
    }
}
