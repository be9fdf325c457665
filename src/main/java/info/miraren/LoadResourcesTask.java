package info.miraren;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

/** Installs the game's files for the second entry screen in the background. */
final class LoadResourcesTask extends AsyncTask<Void, Void, Void> {
    LoadResourcesTask(GameEntry2Activity activity, Context context, LoadListener listener) {
        this.activity = activity;
        this.context = context;
        this.listener = listener;
    }

    private GameEntry2Activity activity;
    private Context context;
    private LoadListener listener;

    @Override
    protected final Void doInBackground(Void... params) {
        // the installation shows its failures as toasts, which need a looper on this thread
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        listener.onStatus(context.getString(com.agames.ns.dale.R.string.updatingData));
        activity.installResources();
        listener.onProgress(100);
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        listener.onLoadComplete();
    }
}
