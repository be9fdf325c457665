package info.miraren;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a suggest list: {@code <game id name type url/>} and {@code <category name url/>}
 * elements, anywhere in the document.
 */
final class MoreGameXmlHandler extends DefaultHandler {
	private final Vector games = new Vector();
	private final Vector categories = new Vector();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("game")) {
			games.add(new GameItem(attributes.getValue("id"), attributes.getValue("name"),
					attributes.getValue("type"), attributes.getValue("url")));
		} else if (qName.equals("category")) {
			categories.add(new GameCategory(attributes.getValue("name"), attributes.getValue("url")));
		}
	}

	Vector getGames() {
		return games;
	}

	Vector getCategories() {
		return categories;
	}
}
