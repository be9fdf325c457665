package info.miraren;

/** A category of the more games list: its name and the list it opens. */
final class GameCategory {
	GameCategory(String name, String url) {
		this.name = name;
		this.url = url;
	}

	final String name;
	final String url;
}
