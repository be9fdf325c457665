package info.selnorex.appcenter;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The game center's downloads, one after another in the background. */
public class DownloadQueueService extends Service {
	final class LocalBinder extends Binder {
		DownloadQueueService getService() {
			return DownloadQueueService.this;
		}
	}

	private final IBinder binder = new LocalBinder();
	private final ExecutorService queue = Executors.newSingleThreadExecutor();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		queue.shutdown();
		super.onDestroy();
	}

	/** queues the download of url into the file at path; done runs once it has ended, well or not */
	void download(String url, String path, Runnable done) {
		queue.execute(() -> {
			try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(path)) {
				AppUtils.copy(in, out);
			} catch (IOException e) {
				e.printStackTrace();
			}
			done.run();
		});
	}
}
