package info.selnorex.appcenter;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Icons of the lists: fetched once into a local file, then read from it. */
public class AsyncImageLoader {
	public interface ImageCallback {
		void imageLoaded(Drawable image, String tag);
	}

	/** the local files being fetched, so that a list asking again does not fetch twice */
	private static final Set<String> loading = ConcurrentHashMap.newKeySet();

	/**
	 * Returns the icon at once when the local file holds it; else fetches it from the url in the
	 * background, keeps it in the local file and hands it to the callback on the UI thread.
	 */
	public static Drawable loadDrawable(String localPath, String url, String tag, ImageCallback callback) {
		File file = new File(localPath);
		if (file.length() > 0) {
			return Drawable.createFromPath(localPath);
		}
		if (!loading.add(localPath)) {
			return null;
		}
		new Thread(() -> {
			File part = new File(localPath + ".part");
			part.getParentFile().mkdirs();
			try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
				AppUtils.copy(in, out);
			} catch (IOException e) {
				part.delete();
			}
			part.renameTo(file);
			loading.remove(localPath);
			Drawable image = Drawable.createFromPath(localPath);
			if (image != null) {
				new Handler(Looper.getMainLooper()).post(() -> callback.imageLoaded(image, tag));
			}
		}).start();
		return null;
	}
}
