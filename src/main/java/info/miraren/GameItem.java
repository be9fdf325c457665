package info.miraren;

/** A game of a suggest list or of the game center. */
public class GameItem {
	public GameItem(String id, String name, String type, String url) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.url = url;
	}

	public final String id;
	public final String name;
	public final String type;
	public final String url;
}
