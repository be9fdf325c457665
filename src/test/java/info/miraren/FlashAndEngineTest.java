/*
 * Tests how the entry screen prepares game types other than its default. A flash game, type 4,
 * must be unpacked, get pages sized to the screen and be played. A flash game whose player is
 * absent must send the user to get it, and types 1, 3 and 5 must report their missing assets. Each
 * test runs InitTask on a started GameEntryActivity and waits for it to finish before it checks
 * files, started screens and toasts.
 */
package info.miraren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.agames.ns.dale.R;
import com.eabmobile.flash.FlashConfig;
import com.eabmobile.flash.FlashPlayerActivity;
import com.eabmobile.flash.InstallFlashActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FlashAndEngineTest extends AppTest {
    /**
     * The toast text expected when InitTask cannot prepare a type's resources.
     */
    static final String FAILED = "Failed to init resource, please check your phone space and try again.";


    /** the entry screen, ready, then its files prepared again for another type of game */
    static GameEntryActivity prepareAs(int gameType) throws Exception {
        GameEntryActivity activity = GameEntryActivityTest.start();
        // Drops whatever start() already launched, so the next nextStarted() returns only what the
        // rerun task starts.
        nextStarted();
        activity.gameType = gameType;
        InitTask task = new InitTask(activity, activity, new GameEntryCallback(activity));
        task.execute();
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return activity;
    }

    static void installFlashPlayer() {
        // Registering a package under this name is what makes the player count as installed for
        // the code under test.
        PackageInfo player = new PackageInfo();
        player.packageName = "com.adobe.flashplayer";
        shadowOf(app().getPackageManager()).installPackage(player);
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aFlashGameIsUnpackedFittedAndPlayed() throws Exception {
        installFlashPlayer();
        GameEntryActivity activity = GameEntryActivityTest.start();
        // The pages written by the task are sized against this 480 x 800 screen, so it must be set
        // before execute().
        FlashConfig.screenWidth = 480;
        FlashConfig.screenHeight = 800;
        activity.gameType = 4;
        InitTask task = new InitTask(activity, activity, new GameEntryCallback(activity));
        task.execute();
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);

        File game = new File(FlashConfig.getGamePath("1001"));
        assertTrue(new File(game, "flash.swf").isFile());
        assertEquals(300, new File(game, "data/level1.dat").length());
        assertTrue(new File(game, "config.xml").isFile());
        assertFalse(new File(com.eabmobile.flash.FlashPaths.tempZipPath).exists());
        assertTrue(new File(GameConfig.getStoragePath() + "/.zzcs/gamepad/dpad.png").isFile());
        // an 800 x 600 stage on a 480 x 800 screen: limited by the width
        String normal = read(new File(game, "flash_normal.html"));
        assertTrue(normal.contains("src=\"flash.swf\" name=\"flash.swf\" width=\"480\" height=\"360\""));
        // The scaled page is two thirds of the normal one, 320 x 240, and is written with
        // decimals.
        assertTrue(read(new File(game, "flash_scaled.html")).contains("width=\"320.0\" height=\"240.0\""));

        activity.findViewById(R.id.play).performClick();
        Intent intent = nextStarted();
        assertEquals(FlashPlayerActivity.class.getName(), intent.getComponent().getClassName());
        FlashPlayerActivity player = Robolectric.buildActivity(FlashPlayerActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file://" + game + "/flash_normal.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void withoutThePlayerAFlashGameOffersToGetIt() throws Exception {
        GameEntryActivity activity = prepareAs(4);
        Intent intent = nextStarted();
        assertEquals(InstallFlashActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        InstallFlashActivity install = Robolectric.buildActivity(InstallFlashActivity.class, intent).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals("market://details?id=com.adobe.flashplayer", nextStarted().getDataString());
        assertTrue(install.isFinishing());
    }

    @Test
    public void otherTypesWithoutTheirAssetsSaySo() throws Exception {
        // Toasts are reset for each type so the check sees only that run's toast, and the screen
        // must stay open after the failure.
        for (int type : new int[] { 1, 3, 5 }) {
            ShadowToast.reset();
            GameEntryActivity activity = prepareAs(type);
            assertEquals("type " + type, FAILED, ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        }
        // File.length is 0 for a missing file, so this holds whether dale.zip was never written or
        // is empty.
        assertEquals(0, new File(GameConfig.getRomDir() + "dale.zip").length());
    }
}
