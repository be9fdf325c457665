package info.selnorex.appcenter;

import android.content.Context;

import java.net.URLConnection;

public class AppUtils {
	/** the app, for the calls that have no context at hand */
	static Context context;

	public static native void zzcsOnAppStart(Context context);

	public static void setContext(Context context) {
		AppUtils.context = context.getApplicationContext();
	}

	/** tells the servers which app and version asks */
	public static void setHttpHeader(Context context, URLConnection connection) {
		String version = "0";
		try {
			version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (Exception e) {
		}
		connection.setRequestProperty("User-Agent", context.getPackageName() + "/" + version);
	}
}
