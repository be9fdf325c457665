package info.miraren;

final class GameEntryStatusRunnable implements Runnable {
    GameEntryStatusRunnable(GameEntryCallback callback, String text) {
        this.callback = callback;
        this.text = text;
    }

    private GameEntryCallback callback;
    private String text;

    @Override
    public final void run() {
        callback.activity.progressDialog.setMessage(text);
    }
}
