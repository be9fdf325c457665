/*
 * Checks the game list screens against XML served at fixed URLs. MoreGameActivity shows a list's
 * games in a grid that heads a list of its categories, and SuggestGameActivity lists the games at
 * the configured suggestGameUrl. Each test serves a list, starts the activity with the URL in the
 * "suggestgamexml" extra or in config, and waits until the list's adapter is set, which marks the
 * end of loading. It then checks adapters, rows, icons and the intents started by clicks. The last
 * test checks the about screen's window and its session events.
 */
package info.miraren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.agames.ns.dale.R;
import com.eabmobile.flash.FlashConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MoreGamesTest extends AppTest {
    static final String LIST = "http://m.gamehub.example/suggest/hot.xml";
    /**
     * Three games and one category. The order matters: adapter positions 0, 1 and 2 are games 7, 8
     * and 9.
     */
    static final String GAMES = "<suggest><game id='7' name='Kart' type='NES' url='http://games.example/7'/>"
            + "<game id='8' name='Golf' type='MD' url='http://games.example/8'/>"
            + "<game id='9' name='Pong' type='SNES' url='http://games.example/9'/>"
            + "<category name='Racing' url='http://m.gamehub.example/suggest/racing.xml'/></suggest>";


    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void moreGamesShowsTheGridAboveTheCategories() throws Exception {
        serve(LIST, GAMES);
        // Only game 8 gets an icon, and the app's own icon bytes serve as a valid PNG.
        served.put("http://m.funharbor.example/suggest/8.png", Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
        // The screen width is set before the activity lays out its grid. With three games, the
        // grid is expected to be two rows of 244 pixels high.
        FlashConfig.screenWidth = 480;
        Intent intent = new Intent().putExtra("suggestgamexml", LIST).putExtra("title", "Hot Games");
        MoreGameActivity activity = Robolectric.buildActivity(MoreGameActivity.class, intent).setup().get();
        assertEquals("Hot Games", activity.getTitle().toString());
        // The adapter is only set once the list has been read, so it serves as the signal that
        // loading is done.
        waitFor(() -> activity.gameList.getAdapter() != null);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(3, activity.gridView.getAdapter().getCount());
        assertEquals(2 * 244, activity.gridView.getLayoutParams().height);
        View cell = activity.gridView.getAdapter().getView(1, null, activity.gridView);
        assertEquals("Golf", text(cell, R.id.suggest_name));
        // In a grid cell the download field shows the bare game type. A list row in
        // SuggestGameActivity prefixes it with "GameType: ".
        assertEquals("MD", text(cell, R.id.download));
        waitFor(() -> showsFetchedIcon(activity.gridView, "pic1"));

        ListView list = activity.gameList;
        // The grid is the list's only header, so adapter position 1 is the first category and not
        // a game.
        assertEquals(1, list.getHeaderViewsCount());
        View header = list.getAdapter().getView(1, null, list);
        assertEquals("Racing", text(header, R.id.header));

        // Clicking a game opens its URL. Clicking a category opens another MoreGameActivity with
        // the category's URL and name as extras, so categories nest.
        activity.gridView.performItemClick(cell, 1, 1);
        assertEquals("http://games.example/8", nextStarted().getDataString());
        list.performItemClick(header, 1, 1);
        Intent category = nextStarted();
        assertEquals(MoreGameActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("http://m.gamehub.example/suggest/racing.xml", category.getStringExtra("suggestgamexml"));
        assertEquals("Racing", category.getStringExtra("title"));
    }

    @Test
    public void anUnreachableOrEmptyListShowsNothing() throws Exception {
        // An empty list gives an empty grid whose height is 0.
        serve(LIST, "<suggest/>");
        Intent intent = new Intent().putExtra("suggestgamexml", LIST).putExtra("title", "Hot Games");
        MoreGameActivity empty = Robolectric.buildActivity(MoreGameActivity.class, intent).setup().get();
        waitFor(() -> empty.gameList.getAdapter() != null);
        assertEquals(0, empty.gridView.getAdapter().getCount());
        assertEquals(0, empty.gridView.getLayoutParams().height);

        // Nothing is served at none.xml, so loading fails. The adapter is still set and the
        // progress bar hidden, with an empty grid.
        intent.putExtra("suggestgamexml", "http://m.gamehub.example/suggest/none.xml");
        MoreGameActivity unreachable = Robolectric.buildActivity(MoreGameActivity.class, intent).setup().get();
        waitFor(() -> unreachable.gameList.getAdapter() != null);
        assertEquals(View.GONE, unreachable.progressBar.getVisibility());
        assertEquals(0, unreachable.gridView.getAdapter().getCount());

        // SuggestGameActivity behaves the same way when its configured URL cannot be reached.
        config("suggestGameUrl", "http://m.gamehub.example/suggest/none.xml");
        SuggestGameActivity suggested = Robolectric.buildActivity(SuggestGameActivity.class).setup().get();
        waitFor(() -> suggested.gameList.getAdapter() != null);
        assertEquals(View.GONE, suggested.progressBar.getVisibility());
        assertEquals(0, suggested.gameList.getAdapter().getCount());
    }

    @Test
    public void suggestedGamesListTheConfigsGames() throws Exception {
        config("suggestGameUrl", LIST);
        serve(LIST, GAMES);
        SuggestGameActivity activity = Robolectric.buildActivity(SuggestGameActivity.class).setup().get();
        waitFor(() -> activity.gameList.getAdapter() != null);
        assertEquals(3, activity.gameList.getAdapter().getCount());
        View row = activity.gameList.getAdapter().getView(2, null, activity.gameList);
        assertEquals("Pong", text(row, R.id.suggest_name));
        assertEquals("GameType: SNES", text(row, R.id.download));
        activity.gameList.performItemClick(row, 2, 2);
        assertEquals("http://games.example/9", nextStarted().getDataString());
        assertTrue(events().contains("openGameList"));
    }

    @Test
    public void iconsAreFetchedOnceAndPutInPlace() throws Exception {
        config("suggestGameUrl", LIST);
        serve(LIST, GAMES);
        // Only game 7's icon is served here, so the rows differ: game 7 gets its fetched icon and
        // game 8 keeps its placeholder.
        served.put("http://m.funharbor.example/suggest/7.png", Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
        SuggestGameActivity activity = Robolectric.buildActivity(SuggestGameActivity.class).setup().get();
        waitFor(() -> activity.gameList.getAdapter() != null);
        // game 8 has no icon on the server: its placeholder stays
        ImageView icon = (ImageView) activity.gameList.getAdapter().getView(1, null, activity.gameList).findViewById(R.id.icon);
        assertEquals(R.drawable.applist_snap_item_default_bg, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Fetched icons are stored under the storage path in .zzcs/suggests, named by game id.
        File local = new File(GameConfig.getStoragePath() + "/.zzcs/suggests/7.png");
        waitFor(() -> local.isFile());
        waitFor(() -> showsFetchedIcon(activity.gameList, "pic0"));
        // Binding row 0 again after the icon was saved, then idling 200 ms, must not request 7.png
        // a second time, so the icon is read from the stored file.
        activity.gameList.getAdapter().getView(0, null, activity.gameList);
        idleFor(200);
        assertEquals(1, asked.stream().filter(u -> u.endsWith("/7.png")).count());
    }

    @Test
    public void aboutIsFullScreenWithoutTitleAndTellsTheEventService() throws Exception {
        // pause() after setup makes the activity pass through both resume and pause, so both
        // session events are logged.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().pause().get();
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The content view's first child is the about layout, and its second child shows the app's
        // name.
        ViewGroup about = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Dale", ((TextView) about.getChildAt(1)).getText().toString());
        assertTrue(events().contains("session_resume:AboutActivity"));
        assertTrue(events().contains("session_pause:AboutActivity"));
    }
}
