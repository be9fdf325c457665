/*
 * Before any entry screen runs, it makes the app's files folder and points external storage at a
 * mounted target/sdcard. It then either prints GameEntryActivity's labels and suggested games, or
 * follows the activities that GameEntry2Activity starts. Results go to standard output. The class
 * does not extend AppTest, so its waits call AppTest.waitFor statically.
 */
package info.miraren;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.agames.ns.dale.R;

import info.selnorex.ads.InsAdvActivity;
import info.selnorex.appcenter.AppCenter;
import info.selnorex.engine.GameScreenActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The README's start, not a test: starts the game's entry screen under Robolectric, on this
 * machine's device folders, and prints what it shows, or what it started in its place;
 * -Dentry=GameEntry2Activity starts the second launcher entry instead. Online config parameters
 * and the servers' proxy come from the command's -D settings.
 */
@RunWith(RobolectricTestRunner.class)
public class StartEntryScreen {
    @Test
    public void start() throws Exception {
        // Creates the app's private files folder at its device path on this machine, so code that
        // writes there finds the folder.
        new File("/data/data/com.agames.ns.dale/files").mkdirs();
        File sdcard = new File("target/sdcard").getAbsoluteFile();
        sdcard.mkdirs();
        // Storage code sees a mounted card backed by target/sdcard.
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStorageState("mounted");
        if ("GameEntry2Activity".equals(System.getProperty("entry"))) {
            startSecondEntry();
            return;
        }
        GameEntryActivity activity = Robolectric.buildActivity(GameEntryActivity.class).setup().get();
        // A finishing entry screen handed over to another activity instead of showing itself, so
        // only that activity's name is printed.
        if (activity.isFinishing()) {
            System.out.println("Started: " + name(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
            return;
        }
        // Waits first for the progress dialog to close, then for the suggestion list. The deadline
        // makes the second condition true after five seconds even if no list arrives.
        AppTest.waitFor(() -> !activity.progressDialog.isShowing());
        long end = System.currentTimeMillis() + 5000;
        AppTest.waitFor(() -> activity.recommendList.getAdapter() != null || System.currentTimeMillis() > end);

        System.out.println("Game: " + ((TextView) activity.findViewById(R.id.game_name)).getText());
        for (int id : new int[] { R.id.play, R.id.more, R.id.game_entry_bottom_text })
            System.out.println("Button: " + ((Button) activity.findViewById(id)).getText());
        ListAdapter list = activity.recommendList.getAdapter();
        // Prints "none" when the adapter was never set, which is distinct from a loaded list of 0
        // games.
        System.out.println("Suggested games: " + (list == null ? "none" : list.getCount()));
        for (int i = 0; list != null && i < list.getCount(); i++) {
            View row = list.getView(i, null, activity.recommendList);
            System.out.println("  " + ((TextView) row.findViewById(R.id.suggest_name)).getText() + ", "
                    + ((TextView) row.findViewById(R.id.download)).getText());
        }
        if (activity.guideView.getVisibility() == View.VISIBLE)
            System.out.println("Shown over it: the game center's guide");
    }

    /** the second entry prepares the game's files, then starts the game or the game center */
    private static void startSecondEntry() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(GameEntry2Activity.class).setup();
        // The second entry starts its next activity only after preparing the game's files, so the
        // test waits for a started activity.
        AppTest.waitFor(() -> app.peekNextStartedActivity() != null);
        Intent started = app.getNextStartedActivity();
        // When the ad screen comes first, it is run, and the intent it starts is used to build the
        // engine's game screen.
        if (started.getComponent().getClassName().equals(InsAdvActivity.class.getName())) {
            Robolectric.buildActivity(InsAdvActivity.class, started).setup();
            GameScreenActivity screen = Robolectric.buildActivity(GameScreenActivity.class,
                    app.getNextStartedActivity()).setup().get();
            ViewGroup content = screen.findViewById(android.R.id.content);
            System.out.println("Started: the engine's game screen");
            // Prints the text of the game screen content's first child.
            System.out.println("  " + ((TextView) content.getChildAt(0)).getText());
        } else
            System.out.println("Started: " + name(started));
    }

    /**
     * Prints AppCenter as "the game center" and any other activity by its full class name.
     */
    private static String name(Intent started) {
        String name = started.getComponent().getClassName();
        return name.equals(AppCenter.class.getName()) ? "the game center" : name;
    }
}
