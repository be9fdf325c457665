package info.selnorex.appcenter;

import info.miraren.GameItem;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an app list: {@code <app id name type path/>} for the games and
 * {@code <extra id name type path/>} for the other apps; a path is taken from the list's base.
 */
class AppListParser extends DefaultHandler {
	private final Vector appList = new Vector();
	private final Vector extraList = new Vector();
	/** what the paths are relative to */
	String base = "";

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		Vector list = qName.equals("app") ? appList : qName.equals("extra") ? extraList : null;
		if (list != null) {
			list.add(new GameItem(attributes.getValue("id"), attributes.getValue("name"),
					attributes.getValue("type"), base + attributes.getValue("path")));
		}
	}

	Vector getAppList() {
		return appList;
	}

	Vector getExtraList() {
		return extraList;
	}
}
