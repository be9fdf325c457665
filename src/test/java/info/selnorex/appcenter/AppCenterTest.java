/*
 * Checks AppCenter, the game center's start screen, against responses served under SERVER. It
 * covers the splash screen and the services it starts, the network prompts, and bringing back a
 * running RemoteInTab. It also covers the client version check and APK install, the engine jar
 * update, and reading the repositories' game lists. Each test serves its responses first, calls
 * start(), and usually waits until the center finishes. It then reads the intent the center
 * started, its prefs, or the downloaded files. The "firstrun" pref chooses between one zip with
 * every repository (first run) and each repository's own info.xml (later runs).
 */
package info.selnorex.appcenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;

import com.agames.ns.dale.R;

import info.miraren.AppTest;
import info.miraren.GameConfig;
import info.miraren.GameItem;
import info.miraren.GameService;
import info.selnorex.engineinterface.GameEngineUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AppCenterTest extends AppTest {
    static final String SERVER = "http://appcenter.example/";
    /**
     * The main list names a zip of all repositories and two repositories with their base URLs.
     */
    static final String MAIN = "<main zip='" + SERVER + "all.zip'><repository id='1' url='" + SERVER + "repo/1'/>"
            + "<repository id='2' url='" + SERVER + "repo/2'/></main>";
    static final String REPO1 = "<repository><app id='5' name='Kart' type='NES' path='kart.apk'/></repository>";
    /**
     * Repository 2 has a game and an extra, so the tests can check that extras are kept apart from
     * the games.
     */
    static final String REPO2 = "<repository><app id='6' name='Golf' type='MD' path='golf.apk'/>"
            + "<extra id='9' name='Notes' type='app' path='notes.apk'/></repository>";


    static AppCenter start() {
        return Robolectric.buildActivity(AppCenter.class).setup().get();
    }


    /**
     * Setting firstrun to false makes the center take the later-run path.
     */
    static void notFirstRun() {
        app().getSharedPreferences("appcenter_prefs", 0).edit().putBoolean("firstrun", false).commit();
    }

    static String md5(byte[] data) throws Exception {
        // The sign argument 1 reads the digest as a positive number, and %032x pads leading zeros
        // so the result is always 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    /**
     * The arguments come in pairs of entry name and text. Closing the stream in try-with-resources
     * finishes the archive before its bytes are taken.
     */
    static byte[] zip(String... nameAndText) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < nameAndText.length; i += 2) {
                zip.putNextEntry(new ZipEntry(nameAndText[i]));
                zip.write(nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void startShowsTheSplashAndStartsTheDownloadService() throws Exception {
        AppCenter center = start();
        assertEquals("http://games.example", ((TextView) center.findViewById(R.id.web_address)).getText().toString());
        assertEquals(center.getText(R.string.updatingData), ((TextView) center.findViewById(R.id.start_text)).getText());
        assertEquals(3000, center.progressBar.getMax());
        List<String> services = new ArrayList<>();
        // Drains every started service, since the center starts more than one.
        for (Intent service; (service = shadowOf(app()).getNextStartedService()) != null; )
            services.add(service.getComponent().getClassName());
        assertTrue(services.contains(DownloadQueueService.class.getName()));
        assertTrue(services.contains(GameService.class.getName()));
        assertNotNull(center.downloadService);
        // This is the flag that stops GameService's recall.
        assertTrue(center.prefs.getBoolean("HappyBayLaunchedAlready", false));
        assertTrue(events().contains("firstTimeRunAppCenter"));

        config("web_address", "http://dale.example");
        center = start();
        assertEquals("http://dale.example", ((TextView) center.findViewById(R.id.web_address)).getText().toString());
    }

    @Test
    public void withoutANetworkTheFirstRunAsksForOne() throws Exception {
        // With no active network, a later run only shows a message. With forceNeedNetwork on, it
        // shows a dialog instead and no start text.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        notFirstRun();
        AppCenter later = start();
        assertEquals(later.getText(R.string.connectFailNoNetwork), ((TextView) later.findViewById(R.id.start_text)).getText());
        assertNull(ShadowAlertDialog.getLatestDialog());
        config("forceNeedNetwork", "on");
        AppCenter forced = start();
        assertNull(forced.findViewById(R.id.start_text));
        assertNotNull(ShadowAlertDialog.getLatestDialog());

        // Cleared prefs make this a first run again, which always asks with a dialog. Its positive
        // button opens the wireless settings and finishes the center.
        app().getSharedPreferences("appcenter_prefs", 0).edit().clear().commit();
        config("forceNeedNetwork", "off");
        AppCenter center = start();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Please setup the newtork for the game update!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());
        assertTrue(center.isFinishing());
    }

    @Test
    public void aRunningMainScreenIsBroughtBack() throws Exception {
        // A running task whose base activity is RemoteInTab makes the center bring that screen to
        // the front and finish instead of loading.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app().getPackageName(), RemoteInTab.class.getName());
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        AppCenter center = start();
        idleFor(0);
        Intent intent = nextStarted();
        assertEquals(RemoteInTab.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(center.isFinishing());
    }

    @Test
    public void afterTheDelayItChecksTheVersion() throws Exception {
        AppCenter center = start();
        assertNull(center.prefs.getString("myId", null));
        // Nothing is served at the config URL, so after the request the center has an id and
        // version 1 stored but no newer version.
        waitFor(() -> asked.contains(SERVER + "client/1/config/com.agames.ns.dale/1/"));
        assertNotNull(center.prefs.getString("myId", null));
        assertEquals(1, center.prefs.getInt("version", 0));
        assertFalse(center.latestVersionFound);
    }

    @Test
    public void aNewerVersionIsDownloadedCheckedAndInstalled() throws Exception {
        byte[] update = "new version".getBytes(StandardCharsets.UTF_8);
        served.put(SERVER + "update.apk", update);
        // size 11 is the byte length of "new version". vercode 2 is above the current version 1,
        // and the md5 matches, so the download is accepted.
        serve(SERVER + "client/1/config/com.agames.ns.dale/1/", "{\"version\":{\"size\":11,\"vercode\":2,\"location\":\""
                + SERVER + "update.apk\",\"md5\":\"" + md5(update) + "\"},\"config\":{\"changelog\":\"Faster games\"}}");
        AppCenter center = start();
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The changelog from the config is appended to the dialog's message after a blank line.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("\n\nFaster games"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The install is started for a result, with a file URI for the downloaded APK and the
        // package-archive MIME type.
        waitFor(() -> shadowOf(center).peekNextStartedActivityForResult() != null);
        Intent install = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals("file://" + AppCenter.apkFilePath, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(update, Files.readAllBytes(new File(AppCenter.apkFilePath).toPath()));
    }

    @Test
    public void noToTheUpdateGoesOnWithTheStart() throws Exception {
        // Only the version block is served. Refusing the update skips the download and continues
        // to RemoteInTab.
        serve(SERVER + "client/1/config/com.agames.ns.dale/1/", "{\"version\":{\"size\":1,\"vercode\":2,\"location\":\"x\",\"md5\":\"y\"}}");
        AppCenter center = start();
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> center.isFinishing());
        assertEquals(RemoteInTab.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aNewerEngineIsDownloadedCheckedAndReloaded() throws Exception {
        byte[] engine = "the new engine".getBytes(StandardCharsets.UTF_8);
        served.put("http://data.appcenter.example/engine/3/engine.jar", engine);
        serve(SERVER + "latest_version.xml", "<latest><engineJarVersionCode>3</engineJarVersionCode>"
                + "<enginePath>http://data.appcenter.example/engine/3/</enginePath><engineJarMd5>" + md5(engine)
                + "</engineJarMd5></latest>");
        // Marks the engine as loaded so the test can see the reload reset it.
        GameEngineUtil.mInited = true;
        AppCenter center = start();
        waitFor(() -> center.isFinishing());
        // The jar is saved in the app's files folder, and its version code 3 is stored.
        assertArrayEquals(engine, Files.readAllBytes(new File(APP_FILES, "engine.jar").toPath()));
        assertEquals(3, center.prefs.getInt("engineJarVersionCode", 0));
        // reloaded from the new jar, which is no jar that opens
        assertFalse(GameEngineUtil.mInited);
    }

    @Test
    public void aFailedEngineUpdateSaysSo() throws Exception {
        // The md5 "0123" matches no download. First the jar is not served at all, and then it is
        // served but fails the check.
        serve(SERVER + "latest_version.xml", "<latest><engineJarVersionCode>3</engineJarVersionCode>"
                + "<enginePath>http://data.appcenter.example/engine/3/</enginePath><engineJarMd5>0123</engineJarMd5></latest>");
        AppCenter unreachable = start();
        waitFor(() -> unreachable.isFinishing());
        assertEquals("The game engine could not be updated.", ShadowToast.getTextOfLatestToast());
        // The wake lock is released even when the engine update fails.
        assertFalse(unreachable.wakeLock.isHeld());

        // Resets the toast so the next assertion sees a new toast and not the one left from the
        // first start.
        ShadowToast.reset();
        served.put("http://data.appcenter.example/engine/3/engine.jar", "broken".getBytes(StandardCharsets.UTF_8));
        AppCenter center = start();
        waitFor(() -> center.isFinishing());
        assertEquals("The game engine could not be updated.", ShadowToast.getTextOfLatestToast());
        // A failed check leaves the stored engine version at 0.
        assertEquals(0, center.prefs.getInt("engineJarVersionCode", 0));
    }

    @Test
    public void theFirstRunReadsAllRepositoriesFromOneZip() throws Exception {
        serve(SERVER + "main.xml", MAIN);
        // The zip's entries are named by repository id, as in 1/info.xml.
        served.put(SERVER + "all.zip", zip("1/info.xml", REPO1, "2/info.xml", REPO2));
        AppCenter center = start();
        waitFor(() -> center.isFinishing());
        assertEquals(2000, center.progressBar.getProgress());
        // On a first run, the repositories' own info files are not fetched.
        assertFalse(asked.contains(SERVER + "repo/1/info.xml"));
        Intent intent = nextStarted();
        assertEquals(RemoteInTab.class.getName(), intent.getComponent().getClassName());

        RemoteInTab main = Robolectric.buildActivity(RemoteInTab.class, intent).setup().get();
        // The list holds only the two games. The extra from repository 2 goes to extraList
        // instead.
        assertEquals(2, main.getListAdapter().getCount());
        assertEquals("Kart", main.getListAdapter().getItem(0));
        assertEquals("Golf", main.getListAdapter().getItem(1));
        assertEquals("Notes", ((GameItem) center.extraList.get(0)).name);
        shadowOf(main.getListView()).performItemClick(1);
        // A game's link is its repository's base URL followed by its path.
        assertEquals(SERVER + "repo/2/golf.apk", nextStarted().getDataString());
    }

    @Test
    public void laterRunsReadEachRepositorysInfo() throws Exception {
        notFirstRun();
        serve(SERVER + "main.xml", MAIN);
        // Only repository 1's info is served. Repository 2 is still requested, but only Kart
        // reaches the game list.
        serve(SERVER + "repo/1/info.xml", REPO1);
        AppCenter center = start();
        waitFor(() -> center.isFinishing());
        assertTrue(asked.contains(SERVER + "repo/2/info.xml"));
        assertFalse(asked.contains(SERVER + "all.zip"));
        assertEquals(1, GameConfig.gameListInfo.size());
        assertEquals(SERVER + "repo/1/kart.apk", ((GameItem) GameConfig.gameListInfo.get(0)).url);
    }

    @Test
    public void backAsksBeforeQuitting() throws Exception {
        AppCenter center = start();
        // The neutral button of the quit dialog confirms the exit.
        backAsksBeforeQuitting(center, AlertDialog.BUTTON_NEUTRAL);
        assertTrue(center.exitRequested);
    }
}
