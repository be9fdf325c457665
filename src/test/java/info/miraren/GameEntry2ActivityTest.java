/*
 * Tests GameEntry2Activity, the start screen that installs the game's files without any input and
 * then starts the game, the game center or the flash player by itself. One online config
 * parameter, enterHappyBayThroughLink, chooses between the game and the game center, and the
 * screen waits until it is set. Some tests hold AsyncTask work back with an overriding executor,
 * so that they can change the screen, or destroy it, before the work runs.
 */
package info.miraren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import info.selnorex.ads.InsAdvActivity;
import info.selnorex.appcenter.AppCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class GameEntry2ActivityTest extends AppTest {

    @Test
    public void startInstallsTheGameAndWaitsForTheConfig() throws Exception {
        GameEntry2Activity activity = Robolectric.buildActivity(GameEntry2Activity.class).setup().get();
        assertEquals(1, activity.appCenterPrefs.getInt("runcount", 0));
        assertTrue(activity.appCenterPrefs.getInt("installdate", 0) > 20200000);
        assertTrue(activity.appCenterPrefs.contains("cpufreq"));
        assertEquals("Dale's Quest", GameConfig.gameName);
        // Progress reaching 100 marks the end of the file install; the rom, libnes.so and the
        // engine version are checked after it.
        waitFor(() -> activity.progressBar.getProgress() == 100);
        assertTrue(new File(GameConfig.getGameDir("1001") + "dale.nes").isFile());
        assertTrue(new File(APP_FILES, "libnes.so").isFile());
        assertEquals(1, activity.appCenterPrefs.getInt("enginever_nes", 0));

        // Without the parameter the screen still has not decided after 1.5 s. Setting it to on
        // makes the screen choose the game center within the next 1.2 s and enable it in
        // GameConfig.
        idleFor(1500);
        assertFalse(activity.openHappyBayOnStart);
        config("enterHappyBayThroughLink", "on");
        idleFor(1200);
        assertTrue(activity.openHappyBayOnStart);
        assertTrue(GameConfig.appCenterEnabled);
    }

    @Test
    public void readyFilesStartTheGame() throws Exception {
        config("enterHappyBayThroughLink", "off");
        Robolectric.buildActivity(GameEntry2Activity.class).setup();
        // The game is started from background work, so the test waits for a started screen instead
        // of checking at once.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = nextStarted();
        assertEquals(InsAdvActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("dale", intent.getStringExtra("romname"));
        assertTrue(new File(APP_FILES, "quick.sv").isFile());
    }

    @Test
    public void readyFilesOpenTheGameCenterWhereTheConfigAsks() throws Exception {
        config("enterHappyBayThroughLink", "on");
        GameEntry2Activity activity = Robolectric.buildActivity(GameEntry2Activity.class).setup().get();
        waitFor(() -> activity.isFinishing());
        assertEquals(AppCenter.class.getName(), nextStarted().getComponent().getClassName());
        // Opening the game center must also have put engine.jar into the app's files folder.
        assertTrue(new File(APP_FILES, "engine.jar").isFile());
    }

    @Test
    public void aFlashGameOpensThePlayer() throws Exception {
        config("enterHappyBayThroughLink", "off");
        FlashAndEngineTest.installFlashPlayer();
        GameEntry2Activity activity = Robolectric.buildActivity(GameEntry2Activity.class).setup().get();
        waitFor(() -> activity.progressBar.getProgress() == 100);
        // Drops the game start from the normal run, so the next started screen comes from the
        // onLoadComplete call below.
        nextStarted();
        activity.gameType = 4;
        // Calling onLoadComplete directly, with gameType already switched to 4, runs the flash
        // path without a second install.
        new ResourceProgressListener(activity).onLoadComplete();
        Intent intent = nextStarted();
        assertEquals("com.eabmobile.flash.FlashPlayerActivity", intent.getComponent().getClassName());
        assertEquals("1001", intent.getStringExtra("apkid"));
    }

    @Test
    public void aFlashGameWithoutThePlayerOnlyOffersToGetIt() throws Exception {
        config("enterHappyBayThroughLink", "off");
        List<Runnable> held = new ArrayList<>();
        // Tasks are queued in held instead of running, so gameType can be set to 4 before the
        // install work starts.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        GameEntry2Activity activity = Robolectric.buildActivity(GameEntry2Activity.class).setup().get();
        activity.gameType = 4;
        held.forEach(Runnable::run);
        idleFor(100);
        assertEquals("com.eabmobile.flash.InstallFlashActivity", nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Null here shows that the install screen was the only screen started.
        assertNull(nextStarted());
    }

    @Test
    public void nothingStartsOnceDestroyed() throws Exception {
        config("enterHappyBayThroughLink", "off");
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // The screen is destroyed while its work is still held. Running that work afterwards must
        // still install the rom, yet start no screen.
        Robolectric.buildActivity(GameEntry2Activity.class).setup().destroy();
        held.forEach(Runnable::run);
        idleFor(100);
        assertTrue(new File(GameConfig.getGameDir("1001") + "dale.nes").isFile());
        assertNull(nextStarted());
    }

    @Test
    public void noWritableStorageShowsTheErrorAndEnds() throws Exception {
        noStorageShowsTheErrorAndEnds(GameEntry2Activity.class);
    }

    @Test
    public void backAsksBeforeQuitting() throws Exception {
        // On this screen the positive button confirms the quit.
        backAsksBeforeQuitting(Robolectric.buildActivity(GameEntry2Activity.class).setup().get(), AlertDialog.BUTTON_POSITIVE);
    }
}
