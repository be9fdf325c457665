package info.miraren;

/** The entry screen's start of the recall service. */
final class ShowGuideRunnable extends StartupRunnable {
    ShowGuideRunnable(GameEntryActivity activity) {
        super(activity);
    }
}
