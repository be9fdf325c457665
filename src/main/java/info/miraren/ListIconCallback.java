package info.miraren;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import info.selnorex.appcenter.AsyncImageLoader;

/** Puts a fetched icon on the list's view that carries its tag, if that view still shows. */
abstract class ListIconCallback implements AsyncImageLoader.ImageCallback {
    abstract View list();

    @Override
    public final void imageLoaded(Drawable image, String tag) {
        View view = list().findViewWithTag(tag);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(image);
        }
    }
}
