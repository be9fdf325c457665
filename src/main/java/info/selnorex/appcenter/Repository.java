package info.selnorex.appcenter;

/** A repository of games that main.xml names. */
final class Repository {
	Repository(int id, String baseUrl) {
		this.id = id;
		this.baseUrl = baseUrl;
	}

	/**
	 * The id as main.xml gives it.
	 */
	final int id;
	/**
	 * This has no trailing slash; RepositoryInfoHandler adds one.
	 */
	final String baseUrl;
}
