package info.miraren;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

/** Prepares the game's files in the background, reporting to the screen's listener. */
abstract class GameFilesTask extends AsyncTask<Void, Void, Void> {
    GameFilesTask(Context context, LoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private Context context;
    private LoadListener listener;

    /** the screen's own preparation */
    abstract void prepare();

    @Override
    protected final Void doInBackground(Void... params) {
        // the preparation shows its failures as toasts, which need a looper on this thread
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        listener.onStatus(context.getString(com.agames.ns.dale.R.string.updatingData));
        prepare();
        listener.onProgress(100);
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        listener.onLoadComplete();
    }
}
