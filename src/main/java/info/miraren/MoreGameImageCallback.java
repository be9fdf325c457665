package info.miraren;

import android.view.View;

final class MoreGameImageCallback extends ListIconCallback {
    MoreGameImageCallback(MoreGameGridAdapter adapter) {
        this.adapter = adapter;
    }

    private MoreGameGridAdapter adapter;

    @Override
    final View list() {
        return adapter.activity.gridView;
    }
}
