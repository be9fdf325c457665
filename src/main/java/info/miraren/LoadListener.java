package info.miraren;

/** What the preparation of the game's files reports to its screen. */
interface LoadListener {
	void onProgress(int percent);

	void onStatus(String text);

	/** called on the UI thread once the files are ready */
	void onLoadComplete();
}
