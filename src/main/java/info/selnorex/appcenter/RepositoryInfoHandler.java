package info.selnorex.appcenter;

import java.util.Vector;

/** Reads a repository's info.xml, an app list, and adds its games to the game center's list. */
final class RepositoryInfoHandler extends AppListParser {
	RepositoryInfoHandler(AppCenter center, Repository repository) {
		this.center = center;
		// The slash added here lets info.xml's relative paths sit under the repository's URL.
		base = repository.baseUrl + "/";
	}

	private AppCenter center;

	@Override
	public void endDocument() {
		// Several repositories' handlers may end their documents at once. Locking the center keeps
		// each list from being created twice and keeps appends from interleaving.
		synchronized (center) {
			if (center.appList == null)
				center.appList = new Vector();
			center.appList.addAll(getAppList());
			if (center.extraList == null)
				center.extraList = new Vector();
			center.extraList.addAll(getExtraList());
		}
	}
}
