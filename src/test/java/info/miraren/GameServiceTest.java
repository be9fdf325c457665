/*
 * Checks when GameService runs and what it does on each run, under Robolectric. Each scenario
 * writes a run count and a last run time into "appcenter_prefs", runs the service once through
 * runService, and reads the outcome from the shadow alarm and notification managers. The
 * assertions fix the interval: one day after a first run, seven or eight days after later runs. So
 * a half-day gap leaves an alarm for the rest of the interval, and a gap of nine or more days
 * posts the recall notification.
 */
package info.miraren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.agames.ns.dale.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class GameServiceTest extends AppTest {
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    static final long DAY = 86400000L;


    /**
     * Stores lastruntime as now minus sinceLastRun, so DAY / 2 reads as half a day ago. commit()
     * writes synchronously, so the values are in place before the service is created, started with
     * flags 0 and start id 1, and reads them.
     */
    static void runService(int runCount, long sinceLastRun) {
        app().getSharedPreferences("appcenter_prefs", 0).edit().putInt("runcount", runCount)
                .putLong("lastruntime", System.currentTimeMillis() - sinceLastRun).commit();
        Robolectric.buildService(GameService.class, new Intent()).create().startCommand(0, 1);
    }

    /**
     * Returns null when nothing is scheduled, which the assertNull checks below rely on.
     */
    static ShadowAlarmManager.ScheduledAlarm alarm() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    static Notification recall() {
        // The recall notification is looked up under id 10010; null means it was not posted.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10010);
    }

    @Test
    public void theScreensAndTheAlarmStartTheService() throws Exception {
        // Both entry screens start the service during setup, and the last started service is
        // checked after each one.
        Robolectric.buildActivity(GameEntryActivity.class).setup();
        assertEquals(GameService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        Robolectric.buildActivity(GameEntry2Activity.class).setup();
        assertEquals(GameService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // The broadcast is limited to this app's package so that AlarmReceiver gets it. idleFor(0)
        // lets it be delivered before the started service is read.
        app().sendBroadcast(new Intent("info.selnorex.runbackupservice").setPackage(app().getPackageName()));
        idleFor(0);
        assertEquals(GameService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void beforeTheIntervalAnAlarmIsSetForTheRest() {
        // a first run's interval is one day
        runService(1, DAY / 2);
        ShadowAlarmManager.ScheduledAlarm alarm = alarm();
        // The alarm uses elapsed time since boot, so its trigger time is compared with
        // SystemClock.elapsedRealtime() and not the wall clock.
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        long rest = alarm.triggerAtTime - SystemClock.elapsedRealtime();
        // One day minus the half day already gone leaves 43,200,000 ms. The one-minute slack
        // allows for time passing between writing the prefs and scheduling the alarm.
        assertTrue(rest > DAY / 2 - 60000 && rest <= DAY / 2);
        // The alarm's PendingIntent fires the same action at AlarmReceiver that the first test
        // uses to restart the service.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("info.selnorex.runbackupservice", fired.getAction());
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertNull(recall());
    }

    @Test
    public void afterTheIntervalTheRecallNotificationOpensTheGamesPage() throws Exception {
        config("userRecallNotification", "Come back to Dale!");
        config("notification_url", "http://games.example/recall");
        // later runs' interval is seven or eight days
        runService(3, 9 * DAY);
        Notification notification = recall();
        FrameLayout parent = new FrameLayout(app());
        // contentView is a RemoteViews, so it must be applied to a parent before its text view can
        // be found and read.
        TextView text = notification.contentView.apply(app(), parent).findViewById(R.id.suggest_notification_text);
        assertEquals("Come back to Dale!", text.getText().toString());
        assertEquals("http://games.example/recall", shadowOf(notification.contentIntent).getSavedIntent().getDataString());

        // The value "default" and an empty URL make the notification fall back to its built-in
        // text and link.
        config("userRecallNotification", "default");
        config("notification_url", "");
        runService(3, 100 * DAY);
        text = recall().contentView.apply(app(), parent).findViewById(R.id.suggest_notification_text);
        assertEquals("Fun Harbor - Play awesome free games. ", text.getText().toString());
        assertEquals("http://funharbor.example/funharbor/index.html", shadowOf(recall().contentIntent).getSavedIntent().getDataString());
        assertTrue(events().contains("sendRecallNotification"));
    }

    @Test
    public void noRecallOnceTheGameCenterRanOrWhereItIsOff() throws Exception {
        // AppCenter sets this flag when it starts (see AppCenterTest). With the flag set, the
        // service neither posts a recall nor schedules a new alarm.
        app().getSharedPreferences("appcenter_prefs", 0).edit().putBoolean("HappyBayLaunchedAlready", true).commit();
        runService(3, 100 * DAY);
        assertNull(recall());
        assertNull(alarm());

        // Clearing the prefs removes the flag again before the next scenario.
        app().getSharedPreferences("appcenter_prefs", 0).edit().clear().commit();
        // With the recall switched off, no notification is posted, but the service still
        // reschedules itself.
        config("openRecallNotification_param1", "off");
        runService(3, 100 * DAY);
        assertNull(recall());
        long rest = alarm().triggerAtTime - SystemClock.elapsedRealtime();
        // With the recall off, the next alarm is a whole day ahead and not the rest of an
        // interval.
        assertEquals(DAY, rest);
    }
}
