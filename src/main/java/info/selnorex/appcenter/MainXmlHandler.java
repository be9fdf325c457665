package info.selnorex.appcenter;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** Reads main.xml: {@code <main zip="...">} with one {@code <repository id url/>} each. */
final class MainXmlHandler extends DefaultHandler {
	MainXmlHandler(AppCenter center) {
		this.center = center;
	}

	private AppCenter center;
	Vector repositories = new Vector();
	private String zipUrl = "";

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// A main element without a zip attribute leaves the URL as it was, "" until one is read.
		if (qName.equals("main") && attributes.getValue("zip") != null) {
			zipUrl = attributes.getValue("zip");
		} else if (qName.equals("repository")) {
			// Repositories are kept in document order. An id that is missing or not a number
			// throws NumberFormatException out of the parse.
			repositories.add(new Repository(Integer.parseInt(attributes.getValue("id")), attributes.getValue("url")));
		}
	}

	/** the one zip of every repository's info.xml, for the first run */
	String getZipUrl() {
		return zipUrl;
	}
}
