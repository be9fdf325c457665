package info.miraren;

/** The bottom button does what More does. */
final class BottomButtonListener extends MoreButtonListener {
    BottomButtonListener(GameEntryActivity activity) {
        super(activity);
    }
}
