package info.miraren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.online.config.AppCenterConfig;
import com.sun.net.httpserver.HttpServer;

import info.selnorex.engineinterface.GameEngineUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The device these tests run on: a fixed SD card folder, the app's /data/data folder, the
 * device's /system/bin/cat (this machine's cat), the
 * online config's parameters and a server on 127.0.0.1 that every http URL reaches through the
 * JVM's proxy setting, as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final File SDCARD = new File("target/sdcard").getAbsoluteFile();
    /**
     * Must match GameEngineUtil's fixed /data/data path for this package.
     */
    protected static final File APP_FILES = new File("/data/data/com.agames.ns.dale/files");
    /** what the server answers, by URL without its query */
    protected static final Map<String, byte[]> served = new ConcurrentHashMap<>();
    /** the URLs asked for, without their query */
    protected static final List<String> asked = Collections.synchronizedList(new ArrayList<>());
    /**
     * Created once and kept for all tests; only what it serves and what was asked are reset before
     * each test.
     */
    private static HttpServer server;

    @Before
    public void setUpDevice() throws IOException {
        deleteTree(SDCARD);
        deleteTree(APP_FILES);
        SDCARD.mkdirs();
        APP_FILES.mkdirs();
        File cat = new File("/system/bin/cat");
        // The symlink is made only once, since it outlives the tests.
        if (!cat.exists()) {
            cat.getParentFile().mkdirs();
            Files.createSymbolicLink(cat.toPath(), Paths.get("/bin/cat"));
        }
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        ShadowEnvironment.setExternalStorageState("mounted");
        // Clears every online config parameter, so no test sees another's config calls.
        System.getProperties().stringPropertyNames().stream()
                .filter(k -> k.startsWith(AppCenterConfig.PARAM_PREFIX)).forEach(System::clearProperty);
        served.clear();
        asked.clear();
        if (server == null) {
            // Port 0 takes any free port; the proxy properties below carry the port chosen.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // Keys drop the query, so a URL asked with parameters still finds what serve gave
                // it.
                String uri = exchange.getRequestURI().toString().replaceFirst("\\?.*", "");
                asked.add(uri);
                byte[] body = served.get(uri);
                // An unknown URL gets a 404 with no body (length -1).
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null)
                    exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
        }
        // Every http URL the app asks for goes through this proxy, so no real host is reached.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        GameConfig.gameListInfo = new Vector();
        GameConfig.appCenterEnabled = false;
        // The engine's load-once flag is static and would otherwise carry over between tests.
        GameEngineUtil.mInited = false;
    }

    @After
    public void tearDownDevice() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** the last screen started and not yet looked at */
    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static void config(String key, String value) {
        System.setProperty(AppCenterConfig.PARAM_PREFIX + key, value);
    }

    protected static void serve(String url, String body) {
        served.put(url, body.getBytes(StandardCharsets.UTF_8));
    }

    protected static List<String> events() throws IOException {
        File log = new File(app().getFilesDir(), AppCenterConfig.EVENT_LOG);
        return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<>();
    }

    /** runs the UI thread, its clock going on with the real one, until the condition holds (ten seconds at most) */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round moves the UI thread's clock on by 20 ms, then the sleep lets background
            // threads work in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return;
            // The condition is checked before the deadline, so a condition that is already true
            // never times out.
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Back asks "Are you sure to quit?": its No closes the dialog, its yesButton ends the screen */
    protected static void backAsksBeforeQuitting(Activity activity, int yesButton) throws InterruptedException {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The dialog is looked up again after the second Back, since the first one was closed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure to quit?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // idleFor(0) runs the UI thread for one round, enough for the click's posted work.
        idleFor(0);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(yesButton).performClick();
        idleFor(0);
        assertTrue(activity.isFinishing());
    }

    /** with no writable SD card the screen shows the error, whose OK ends it */
    protected static void noStorageShowsTheErrorAndEnds(Class<? extends Activity> screen) throws InterruptedException {
        ShadowEnvironment.setExternalStorageDirectory(new File(SDCARD, "missing").toPath());
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getText(com.agames.ns.dale.R.string.remote_in_noSD), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(activity.isFinishing());
    }

    /** whether the list's view tagged so shows a fetched icon, not its placeholder */
    protected static boolean showsFetchedIcon(View list, String tag) {
        View icon = list.findViewWithTag(tag);
        // A drawable not created from a resource reports -1, so only a fetched bitmap counts.
        return icon != null && shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId() == -1;
    }

    /** lets the UI thread run for that long */
    protected static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteTree(child);
        file.delete();
    }
}
