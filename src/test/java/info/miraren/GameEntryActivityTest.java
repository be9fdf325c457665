package info.miraren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.agames.ns.dale.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GameEntryActivityTest extends AppTest {
    @Test
    public void startShowsTheGame() throws Exception {
        GameEntryActivity activity = Robolectric.buildActivity(GameEntryActivity.class).setup().get();
        assertEquals("Dale's Quest", ((TextView) activity.findViewById(R.id.game_name)).getText().toString());
        waitFor(() -> !activity.progressDialog.isShowing());
        assertTrue(new java.io.File(GameConfig.getGameDir("1001") + "dale.nes").isFile());
        System.out.println("EVENTS " + events());
    }
}
