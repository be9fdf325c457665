package info.miraren;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

/** Prepares the game's files for the entry screen in the background. */
final class InitTask extends AsyncTask<Void, Void, Void> {
    InitTask(GameEntryActivity activity, Context context, LoadListener listener) {
        this.activity = activity;
        this.context = context;
        this.listener = listener;
    }

    private GameEntryActivity activity;
    private Context context;
    private LoadListener listener;

    @Override
    protected final Void doInBackground(Void... params) {
        // the preparation shows its failures as toasts, which need a looper on this thread
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        listener.onStatus(context.getString(com.agames.ns.dale.R.string.updatingData));
        GameEntryActivity.prepareGameResources(activity);
        listener.onProgress(100);
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        listener.onLoadComplete();
    }
}
