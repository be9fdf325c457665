package info.selnorex.appcenter;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class AppUtils {
	/** the app, for the calls that have no context at hand */
	static Context context;

	public static native void zzcsOnAppStart(Context context);

	public static void setContext(Context context) {
		AppUtils.context = context.getApplicationContext();
	}

	/** copies everything the stream holds */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) >= 0) {
			out.write(buf, 0, len);
		}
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
