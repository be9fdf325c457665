package info.miraren;

import android.view.MotionEvent;
import android.view.View;

final class GuideTouchListener implements View.OnTouchListener {
    GuideTouchListener(GameEntryActivity activity) {
        this.activity = activity;
    }

    private GameEntryActivity activity;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // the guide covers the screen: a touch on it is its click, for GuideClickListener
        return false;
    }
}
