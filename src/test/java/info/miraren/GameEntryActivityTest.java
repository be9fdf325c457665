/*
 * Tests GameEntryActivity, the game's start screen with Play and More buttons, a list of suggested
 * games and a guide picture. Each test starts it through start() and drives it with online config
 * parameters, files served by AppTest's local server, and clicks. The checks read its preferences,
 * the files it writes into the game and app folders, the screens it starts and the event log.
 */
package info.miraren;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.agames.ns.dale.R;

import info.selnorex.ads.InsAdvActivity;
import info.selnorex.appcenter.AppCenter;
import info.selnorex.engine.GameScreenActivity;
import info.selnorex.engineinterface.GameEngineUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GameEntryActivityTest extends AppTest {
    /**
     * The suggested-games list, served by the local server and handed to the screen through the
     * suggestGameListXml parameter.
     */
    static final String LIST = "http://m.gamehub.example/suggest/list.xml";

    static GameEntryActivity start() throws Exception {
        GameEntryActivity activity = Robolectric.buildActivity(GameEntryActivity.class).setup().get();
        // The screen is treated as ready once its progress dialog has closed; the first test
        // checks that the progress then reads 100.
        waitFor(() -> !activity.progressDialog.isShowing());
        return activity;
    }


    /**
     * A view with that id that is not a TextView makes this throw ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheGameAndPreparesItsFiles() throws Exception {
        GameEntryActivity activity = start();
        assertEquals("Dale's Quest", text(activity.getWindow().getDecorView(), R.id.game_name));
        assertEquals("Play", text(activity.getWindow().getDecorView(), R.id.play));
        assertEquals("More", text(activity.getWindow().getDecorView(), R.id.more));
        assertEquals("More Free Games", text(activity.getWindow().getDecorView(), R.id.game_entry_bottom_text));
        assertEquals(100, activity.progressDialog.getProgress());
        SharedPreferences prefs = activity.prefs;
        assertEquals(1, prefs.getInt("runcount", 0));
        assertTrue(prefs.getInt("installdate", 0) > 20200000);
        assertEquals(1, prefs.getInt("enginever_nes", 0));
        // 24592 bytes is the size the test expects for the unpacked rom.
        assertEquals(24592, new File(GameConfig.getGameDir("1001") + "dale.nes").length());
        assertTrue(new File(GameConfig.getGameDir("1001") + "config.xml").isFile());
        assertTrue(new File(GameConfig.getGameDir("1001") + "icon.png").isFile());
        assertTrue(new File(APP_FILES, "libnes.so").isFile());
        // Without the game center parameter the guide stays hidden.
        assertEquals(View.GONE, activity.guideView.getVisibility());

        // A second start shares the same preferences file, so the first activity's prefs already
        // read a runcount of 2.
        start();
        assertEquals(2, activity.prefs.getInt("runcount", 0));
    }

    @Test
    public void gameCenterOnShowsTheGuideOnceReady() throws Exception {
        config("enterHappyBayThroughLink", "on");
        GameEntryActivity activity = start();
        assertEquals(View.VISIBLE, activity.guideView.getVisibility());
        assertEquals("PlayCove Free Game Center", text(activity.getWindow().getDecorView(), R.id.game_entry_bottom_text));
        // The guide's showing is logged in the app's event log as showpic.
        assertTrue(events().contains("showpic"));
    }

    @Test
    public void suggestedGamesShowTwoNeighboursAndOpenTheirPage() throws Exception {
        config("enterHappyBayThroughLink", "off");
        config("suggestGameListXml", LIST);
        serve(LIST, "<suggest><game id='7' name='Kart' type='NES' url='http://games.example/7'/>"
                + "<game id='8' name='Golf' type='MD' url='http://games.example/8'/>"
                + "<game id='9' name='Pong' type='SNES' url='http://games.example/9'/></suggest>");
        // Each game's icon is served at the list's folder plus its id and .png, using the app's
        // own icon bytes so that it decodes as an image.
        for (String id : new String[] { "7", "8", "9" })
            served.put("http://m.gamehub.example/suggest/" + id + ".png", Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
        GameEntryActivity activity = start();
        ListView list = activity.recommendList;
        waitFor(() -> list.getAdapter() != null);
        // Three games are served, but only two are shown.
        assertEquals(2, list.getAdapter().getCount());
        GameItem first = (GameItem) activity.suggestGamesShown.get(0);
        GameItem second = (GameItem) activity.suggestGamesShown.get(1);
        // The second game is the first one's next neighbour, with wrap-around: ids 7 to 9 become
        // indexes 0 to 2 and the next index is (i + 1) % 3. A first id of 9 gives (2 + 1) % 3 = 0,
        // so the second id is 7.
        assertEquals((Integer.parseInt(first.id) - 7 + 1) % 3 + 7, Integer.parseInt(second.id));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(first.name, text(row, R.id.suggest_name));
        assertEquals("GameType: " + first.type, text(row, R.id.download));
        // Every row is expected to show the full rating of 5.
        assertEquals(5.0f, ((RatingBar) row.findViewById(R.id.game_rating)).getRating(), 0);
        // Icons begin as placeholders, so the test waits until both rows, tagged pic0 and pic1,
        // show a fetched image.
        waitFor(() -> showsFetchedIcon(list, "pic0") && showsFetchedIcon(list, "pic1"));

        list.performItemClick(row, 0, 0);
        // A row click opens that game's url and logs MainActivitySuggestGameClick.
        assertEquals(first.url, nextStarted().getDataString());
        assertTrue(events().contains("MainActivitySuggestGameClick"));
    }

    @Test
    public void suggestedGamesWaitForTheConfigAndSurviveAnUnreachableList() throws Exception {
        GameEntryActivity activity = start();
        // Without config parameters the screen neither finishes its init nor asks the server for
        // anything, even after 1.5 s.
        idleFor(1500);
        assertFalse(activity.initDone);
        assertTrue(asked.isEmpty());

        config("enterHappyBayThroughLink", "off");
        config("suggestGameListXml", LIST);
        // Once the parameters appear, the init completes and the list is requested. Nothing is
        // served here, so the server answers 404.
        waitFor(() -> activity.initDone && asked.contains(LIST));
        idleFor(200);
        // The failed fetch leaves the list without an adapter and the progress bar still showing.
        assertNull(activity.recommendList.getAdapter());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
    }

    @Test
    public void playPreparesTheEngineAndHandsTheGameOn() throws Exception {
        GameEntryActivity activity = start();
        activity.findViewById(R.id.play).performClick();
        // Play writes quick.sv and engine.jar, loads the engine and sets runFromGameEntry before
        // it hands the game on.
        assertTrue(new File(APP_FILES, "quick.sv").isFile());
        assertTrue(new File(APP_FILES, "engine.jar").isFile());
        assertTrue(GameEngineUtil.mInited);
        assertTrue(activity.prefs.getBoolean("runFromGameEntry", false));
        assertFalse(activity.prefs.getBoolean("needShowOptionDialog", false));
        Intent intent = nextStarted();
        assertEquals(InsAdvActivity.class.getName(), intent.getComponent().getClassName());
        // The game goes to InsAdvActivity with type 2, its rom name and its apk id. That screen
        // finishes at once and starts the game screen.
        assertEquals(2, intent.getIntExtra("pkgtype", 0));
        assertEquals("dale", intent.getStringExtra("romname"));
        assertEquals("1001", intent.getStringExtra("apkid"));

        InsAdvActivity ad = Robolectric.buildActivity(InsAdvActivity.class, intent).setup().get();
        assertTrue(ad.isFinishing());
        Intent game = nextStarted();
        ViewGroup screen = Robolectric.buildActivity(GameScreenActivity.class, game).setup().get().findViewById(android.R.id.content);
        // The game screen's first child reports the game type, the rom and the path where the rom
        // was found.
        assertEquals("Game type 2, rom dale: found at " + GameConfig.getGameDir("1001") + "dale.nes",
                ((TextView) screen.getChildAt(0)).getText().toString());
    }

    @Test
    public void moreOpensTheListTheLinkOrTheGameCenter() throws Exception {
        // By default More opens the more-games list with the configured list URL and the title Hot
        // Games.
        config("suggestGameListXml", LIST);
        GameEntryActivity activity = start();
        activity.findViewById(R.id.more).performClick();
        Intent intent = nextStarted();
        assertEquals(MoreGameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(LIST, intent.getStringExtra("suggestgamexml"));
        assertEquals("Hot Games", intent.getStringExtra("title"));

        // With openMoreGameList off, the bottom text opens moreLink as a view intent.
        config("openMoreGameList", "off");
        config("moreLink", "http://games.example/more");
        activity = start();
        activity.findViewById(R.id.game_entry_bottom_text).performClick();
        assertEquals("http://games.example/more", nextStarted().getDataString());

        // With HappyBayLaunchedAlready set, More opens the game center and finishes the entry
        // screen.
        activity.prefs.edit().putBoolean("HappyBayLaunchedAlready", true).commit();
        activity = start();
        activity.findViewById(R.id.more).performClick();
        assertEquals(AppCenter.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aClickWhileTheGuideIsDueShowsItFirst() throws Exception {
        config("enterHappyBayThroughLink", "on");
        GameEntryActivity activity = start();
        // Hiding the guide makes it due again, so the More click shows the guide, sets
        // moreGamesPending and starts nothing.
        activity.guideView.setVisibility(View.GONE);
        activity.findViewById(R.id.more).performClick();
        assertEquals(View.VISIBLE, activity.guideView.getVisibility());
        assertTrue(activity.moreGamesPending);
        assertNull(nextStarted());

        // Tapping the guide hides it, clears the pending flag, carries out the More click it held
        // back and logs showpic_openappcenter.
        activity.guideView.performClick();
        assertEquals(View.GONE, activity.guideView.getVisibility());
        assertFalse(activity.moreGamesPending);
        assertEquals(AppCenter.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(events().contains("showpic_openappcenter"));
    }

    @Test
    public void gotoCenterOnStartOpensTheGameCenter() throws Exception {
        // gotoCenterWhenStart on its own leaves the entry screen open; only with
        // HappyBayLaunchedAlready also set does it jump to the game center.
        config("gotoCenterWhenStart", "on");
        GameEntryActivity activity = start();
        assertFalse(activity.isFinishing());
        assertNull(nextStarted());

        activity.prefs.edit().putBoolean("HappyBayLaunchedAlready", true).commit();
        activity = Robolectric.buildActivity(GameEntryActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(AppCenter.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(new File(APP_FILES, "engine.jar").isFile());
        // the finishing screen shows and prepares nothing more
        assertNull(activity.progressDialog);

        // The engine jar and all preferences are removed, so the forced jump must prepare the
        // engine without any earlier launch.
        new File(APP_FILES, "engine.jar").delete();
        activity.prefs.edit().clear().commit();
        config("gotoCenterWhenStart", "off");
        // forceGotoCenterWhenStart opens the game center even with the preferences cleared.
        config("forceGotoCenterWhenStart", "on");
        activity = Robolectric.buildActivity(GameEntryActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(AppCenter.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(new File(APP_FILES, "engine.jar").isFile());
        assertNull(activity.progressDialog);
    }

    @Test
    public void backAsksBeforeQuitting() throws Exception {
        // On this screen the positive button confirms the quit.
        backAsksBeforeQuitting(start(), AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void noWritableStorageShowsTheErrorAndEnds() throws Exception {
        noStorageShowsTheErrorAndEnds(GameEntryActivity.class);
    }

    @Test
    public void firstRunReadsTheCpuFrequency() throws Exception {
        File maxFreq = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        // The expected value comes from this machine's cpu0 maximum frequency file, or 0 where
        // that file is absent.
        int freq = maxFreq.exists() ? Integer.parseInt(Files.readAllLines(maxFreq.toPath()).get(0).trim()) : 0;
        GameEntryActivity activity = start();
        assertEquals(freq, activity.prefs.getInt("cpufreq", -1));
        // Below 900000 the screen stores GameConfig.lowPerformanceOption as performance_options in
        // the default preferences, and otherwise stores nothing. A frequency read as 0 therefore
        // expects the low option.
        assertEquals(freq < 900000 ? GameConfig.lowPerformanceOption : null,
                PreferenceManager.getDefaultSharedPreferences(activity).getString("performance_options", null));
    }
}
