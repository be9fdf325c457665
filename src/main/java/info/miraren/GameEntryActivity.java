/*
 * Entry screen for one packaged game. onCreate checks external storage, counts runs in the private
 * "appcenter_prefs" store, reads the bundled config.xml and the online parameters from
 * AppCenterConfig, and may jump straight to the AppCenter activity. Otherwise it builds the
 * screen, shows a progress dialog and starts InitTask. The static helpers take the activity as an
 * argument: prepareGameResources copies the rom and config.xml and unpacks the engine core for the
 * configured gameType, and launchGame starts the player. A background thread downloads a suggest
 * list and posts back through handler to fill the recommend list, so state is shared through
 * instance fields, static GameConfig fields and preferences.
 */
package info.miraren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.agames.ns.dale.R;
import com.online.config.AppCenterConfig;
import com.eabmobile.flash.FlashConfig;
import com.eabmobile.flash.FlashLayout;
import com.eabmobile.flash.FlashPaths;
import com.eabmobile.flash.FlashPlayerActivity;
import com.eabmobile.flash.InstallFlashActivity;
import com.eabmobile.flash.swf.SwfHeader;

import info.selnorex.ads.InsAdvActivity;
import info.selnorex.appcenter.AppCenter;
import info.selnorex.appcenter.AppUtils;
import info.selnorex.engineinterface.GameEngineUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Most fields have package access, which lets helper classes built with this activity (the
 * listeners, runnables and InitTask) read and change them directly.
 */
public class GameEntryActivity extends Activity {
    ProgressBar progressBar;
    ImageView guideView;
    LayoutInflater layoutInflater;
    public ListView recommendList;
    ProgressDialog progressDialog;
    Context context;
    /**
     * romName, apkId, gameType and gameName are filled by readGameConfig from config.xml, and each
     * is mirrored into the matching static GameConfig field.
     */
    String romName;
    String apkId;
    /**
     * Selects the resource path in prepareGameResources: 1, 2, 3 and 5 unpack an engine core and
     * rom, and 4 is the swf path that needs an installed player package.
     */
    int gameType;
    /**
     * Starts as the value from config.xml and is replaced by controllerTypeConfig whenever the
     * online parameter parsed to something other than -1.
     */
    private int controllerType;
    String gameName;
    /**
     * Opened in MODE_PRIVATE. The single prefsEditor is reused for every write, and each change is
     * followed by commit so it is persisted.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Raw list produced by MoreGameXmlHandler. It is assigned on the loader thread, not the main
     * thread.
     */
    Vector suggestGames;

    public String suggestUrl = "http://m.gamehub.example/suggest/";
    /**
     * Fallback list location, used when reading the "suggestGameListXml" parameter throws.
     */
    private String suggestXmlUrl = "http://m.gamehub.example/suggest/suggest_category.xml";
    /**
     * Resolved once, when the activity object is constructed.
     */
    private final String sdcardPath = Environment.getExternalStorageDirectory().getPath();
    /**
     * True when the online rules grant the app center on this run. It decides the bottom button
     * label and the branch taken in openMoreGames.
     */
    boolean showAppCenter = false;
    /**
     * Cleared only when the "openMoreGameList" parameter is exactly "off". In that case
     * openMoreGames opens moreLink externally instead of MoreGameActivity.
     */
    boolean moreGameInApp = true;
    /**
     * Set by prepareGameResources for type 4 when the player package lookup succeeds.
     */
    boolean flashInstalled = false;
    /**
     * True only while initFlashResources runs. launchGame skips starting the flash player during
     * that window.
     */
    boolean flashCopying = false;
    String moreLink = "";
    /**
     * Online switch. "on" grants the app center once runCount reaches runCountLimit. An empty
     * value is read as "config not yet available", which makes startEntryFlow retry.
     */
    private String enterHappyBayThroughLink = "";
    private String openMoreGameList = "";
    /**
     * The before and after dates, like installDate, are yyyyMMdd integers, so numeric comparison
     * matches calendar order. A before value of 0 disables the date window.
     */
    private int appCenterBeforeDate = 0;
    private int appCenterAfterDate = 0;
    private int installDate = 0;
    /**
     * Launch counter persisted under "runcount". It is 1 on the very first launch, and the
     * first-run-only steps depend on that.
     */
    private int runCount = 0;
    /**
     * A limit of 0, which is also the fallback when the parameter is missing or not numeric, lets
     * "on" apply from the first run.
     */
    private int runCountLimit = 0;
    private Button moreButton;
    private Button bottomButton;
    /**
     * Ends the one-second retry loop in startEntryFlow. It is set by startEntryFlow itself, by
     * markInitDone and by onDestroy.
     */
    boolean initDone = false;
    /**
     * Loaded from "HappyBayLaunchedAlready". Once true, the entry screen always routes the bottom
     * button to the app center.
     */
    boolean happyBayLaunched = false;
    private String forceGotoCenter = "";
    private String gotoCenterWhenStart = "";
    /**
     * -1 means the online "controllerType" parameter was absent or not numeric, so the config.xml
     * value stands.
     */
    private int controllerTypeConfig = -1;

    /**
     * Entries actually listed: exactly two when the downloaded list has more than two, otherwise
     * the whole list. It is cleared before each refill.
     */
    Vector suggestGamesShown = new Vector();
    /**
     * handler for thread run
     */
    Handler handler = new Handler();

    /**
     * True when the app center is granted but was never opened before. openMoreGames then logs the
     * "showpic_openappcenter" event.
     */
    boolean showAppCenterOption = false;
    boolean moreGamesPending = false;
    /**
     * Starts at the default URL. loadMobConfig then overwrites it with the online parameter.
     */
    String suggestGameListXml = suggestXmlUrl;

    /**
     * called on activity created
     */
    @Override
    protected void onCreate(Bundle state) {
        //call super method
        super.onCreate(state);

        // Kept for helpers that need a Context outside this class's own calls, such as
        // readGameConfig's default preferences and GameEngineUtil.copyIcon.
        this.context = GameEntryActivity.this;

        //check if external storage ready to use
        File storageDir = new File(sdcardPath);
        // Without writable external storage the dialog is shown and onCreate stops before prefs,
        // views or the dialog fields are set. NoSdCardListener handles the only button.
        if (!storageDir.exists() || !storageDir.canWrite()) {
            //show error dialog
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setTitle(getText(R.string.remote_in_noSD_title));
            alert.setMessage(getText(R.string.remote_in_noSD));
            alert.setButton(getText(R.string.btn_ok), new NoSdCardListener(this));
            alert.show();
            return;
        }

        //init prefs
        this.prefs = this.getSharedPreferences("appcenter_prefs", Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();

        // These initialisation calls come before loadMobConfig, which reads parameters through
        // AppCenterConfig.
        AppUtils.setContext(this);
        AppUtils.zzcsOnAppStart(this);
        AppCenterConfig.init(this);
        AppCenterConfig.updateConfig(this);

        //get count the activity been run
        runCount = this.prefs.getInt("runcount", 0);
        // The count is incremented and committed before readGameConfig runs, because the
        // DpadOption branch there checks runCount == 1 to detect the first launch.
        runCount++;
        this.prefsEditor.putInt("runcount", runCount);
        this.prefsEditor.commit();

        //read game configuration
        this.readGameConfig();

        //create all dirs if needed
        createDirectories();

        // readGameConfig has already set apkId, which createDirectories needs for the game folder.
        // loadMobConfig must fill the online fields before the forceGotoCenter and
        // gotoCenterWhenStart checks below.
        loadMobConfig();

        //set last run time on prefs
        long time = System.currentTimeMillis();
        // Last launch time in milliseconds since the epoch, stored under "lastruntime".
        this.prefsEditor.putLong("lastruntime", time);
        this.prefsEditor.commit();

        // Posting from the main thread defers ShowGuideRunnable until the current callback, this
        // onCreate, has returned.
        new Handler().post(new ShowGuideRunnable(this));

        // First launch only. The CPU check writes its performance default once, so later user
        // choices are not overwritten.
        if (runCount == 1) {
            this.applyCpuPerformance();
        }

        //init screen parameters
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The pixel size is stored in static FlashConfig fields. initFlashResources falls back to
        // it when the swf header gives a zero width or height.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        FlashConfig.screenHeight = displayMetrics.heightPixels;
        FlashConfig.screenWidth = displayMetrics.widthPixels;

        //use controller type in config file if exists
        if (controllerTypeConfig != -1) {
            // The online controller type overrides the one from config.xml, both locally and in
            // GameConfig.
            this.controllerType = controllerTypeConfig;
            GameConfig.controllerType = controllerTypeConfig;
        }
        // Only the exact string "on" forces the redirect. The engine jar and library are copied
        // first, and finish removes this screen so back does not return to it.
        if (this.forceGotoCenter.equals("on")) {
            //copy engine.jar and libzzcsengine.so, open app center
            copyEngineJar();
            this.copyEngineLib();
            Intent intent = new Intent(GameEntryActivity.this, AppCenter.class);
            // NEW_TASK with RESET_TASK_IF_NEEDED starts AppCenter as the root of a task rather
            // than on top of this entry screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            GameEntryActivity.this.startActivity(intent);
            GameEntryActivity.this.finish();
            return;
        }
        // This softer switch redirects only after the app center has been opened once, as recorded
        // by "HappyBayLaunchedAlready".
        if (this.gotoCenterWhenStart.equals("on")) {
            //app center launched already
            if (this.prefs.getBoolean("HappyBayLaunchedAlready", false)) {
                //copy engine.jar and libzzcsengine.so, open app center
                copyEngineJar();
                this.copyEngineLib();
                Intent intent = new Intent(GameEntryActivity.this, AppCenter.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                GameEntryActivity.this.startActivity(intent);
                GameEntryActivity.this.finish();
                return;
            }
        }

        // The install date is computed on the first launch. Calendar.MONTH is zero-based, hence
        // month + 1. Month and day are zero-padded to two digits, so the concatenation is always
        // an eight-digit yyyyMMdd number.
        if (runCount == 1) {
            //get install date
            Calendar cal = Calendar.getInstance();
            Integer year = cal.get(Calendar.YEAR);
            Integer month = cal.get(Calendar.MONTH);
            String day = String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));
            String monthString = String.format("%02d", month + 1);

            int nowDate = Integer.parseInt(year.toString() + monthString + day);
            this.prefsEditor.putInt("installdate", nowDate);
            this.prefsEditor.commit();
        }
        // Read back on every launch. It stays 0 only if the stored key is absent.
        this.installDate = this.prefs.getInt("installdate", 0);

        this.layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //set content view
        setContentView(R.layout.game_entry);

        //set game name
        TextView gameNameTextView = (TextView) findViewById(R.id.game_name);
        gameNameTextView.setText(gameName);

        //set game icon
        ImageView gameIconImagView = (ImageView) findViewById(R.id.game_icon);
        gameIconImagView.setImageResource(R.drawable.gameicon);


        this.moreButton = (Button) findViewById(R.id.more);
        this.bottomButton = (Button) findViewById(R.id.game_entry_bottom_text);

        this.progressBar = (ProgressBar) findViewById(R.id.recommend_progress);
        this.recommendList = (ListView) findViewById(R.id.recommend_list);

        // Created here but configured and shown only at the end of onCreate, after all views
        // exist.
        this.progressDialog = new ProgressDialog(this);
        this.guideView = (ImageView) findViewById(R.id.appcenterguideview);
        // The guide image overlay has both touch and click handlers. Both listener classes receive
        // this activity.
        this.guideView.setOnTouchListener(new GuideTouchListener(this));
        this.guideView.setOnClickListener(new GuideClickListener(this));

        // Both enterHappyBayThroughLink and moreLink being non-empty is taken to mean the online
        // parameters are already present. In that case suggestions load at once and the
        // startEntryFlow retry path is skipped.
        boolean configReady = false;
        if (this.enterHappyBayThroughLink.length() != 0 && this.moreLink.length() != 0) {
            configReady = true;
        }
        if (this.moreLink.length() == 0) {
            this.moreLink = "";
        }

        // Example with runCountLimit 3 and the switch "on": runs 1 and 2 give false, and run 3
        // onward gives true. Any other switch value gives false.
        if (this.enterHappyBayThroughLink.equals("on") && runCount >= this.runCountLimit) {
            this.showAppCenter = true;
        } else {
            this.showAppCenter = false;
        }

        // The date window can grant the app center regardless of the switch. The bounds are
        // exclusive, so an install date equal to either bound does not qualify.
        if (this.appCenterBeforeDate != 0 && this.installDate < this.appCenterBeforeDate && this.installDate > this.appCenterAfterDate) {
            this.showAppCenter = true;
        }
        if (this.openMoreGameList != null) {
            if (this.openMoreGameList.equals("off")) {
                this.moreGameInApp = false;
            }
        }
        // Read before the label choice below so that a previous app center visit keeps the center
        // label.
        this.happyBayLaunched = this.prefs.getBoolean("HappyBayLaunchedAlready", false);

        // Without ready config, startEntryFlow re-reads the parameters and schedules retries.
        // Otherwise suggestions are fetched right away.
        if (!configReady) {
            this.startEntryFlow();
        } else {
            this.loadSuggestGamesAsync();
        }

        moreButton.setOnClickListener(new MoreButtonListener(this));
        Button playButton = (Button) findViewById(R.id.play);
        playButton.setOnClickListener(new PlayButtonListener(this));

        bottomButton.setOnClickListener(new BottomButtonListener(this));

        // The center label and GameConfig.appCenterEnabled are set when the center is granted now
        // or was opened before. Otherwise the label offers more games.
        if (this.showAppCenter || this.happyBayLaunched) {
            this.bottomButton.setText("PlayCove Free Game Center");
            GameConfig.appCenterEnabled = true;
        } else {
            this.bottomButton.setText("More Free Games");
        }

        // The event-logging flag applies only to a first-time grant.
        if (this.showAppCenter && !this.happyBayLaunched) {
            this.showAppCenterOption = true;
        }

        // A horizontal bar from 0 to 100. It cannot be cancelled, so it stays up until code
        // outside this method dismisses it.
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setMax(100);
        this.progressDialog.setProgress(0);
        this.progressDialog.setMessage(" ...  ");
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();

        // InitTask receives this activity twice, as a Context and as a GameEntryActivity, together
        // with a GameEntryCallback built on the same activity.
        InitTask initTask = new InitTask(GameEntryActivity.this, this, new GameEntryCallback(this));
        initTask.execute();
    }

    /**
     * reload online config and decide how the app center is entered
     */
    public final void startEntryFlow() {
        // Reads the parameters again so a later call sees values that were empty at onCreate.
        // loadMobConfig catches each read itself, so this catch only covers what escapes those.
        try {
            this.loadMobConfig();
        } catch (Exception e) {
        }

        //get control type, in the online configuration
        if (this.controllerTypeConfig != -1) {
            // Same override as in onCreate, repeated because loadMobConfig may have produced a new
            // controllerTypeConfig.
            this.controllerType = controllerTypeConfig;
            GameConfig.controllerType = controllerTypeConfig;
        }

        // A non-empty enter-through-link value is the signal that online config has arrived. Only
        // then are the entry rules applied and suggestions loaded.
        if (this.enterHappyBayThroughLink.length() > 0) {
            //enter-through-link option is set
            if (this.enterHappyBayThroughLink.equals("on") && runCount >= this.runCountLimit) {
                //run count limit reached, entry via link
                this.showAppCenter = true;
            } else {
                //option off or run count limit not reached, enter game
                this.showAppCenter = false;
            }

            // Same exclusive date window as in onCreate.
            if (this.appCenterBeforeDate != 0 && this.installDate < this.appCenterBeforeDate && this.installDate > this.appCenterAfterDate) {
                this.showAppCenter = true;
            }

            if (this.openMoreGameList != null) {
                if (this.openMoreGameList.equals("off")) {
                    this.moreGameInApp = false;
                }
            }

            // Unlike onCreate, the label here depends on showAppCenter alone, so a granted center
            // gives the center label even on a first visit.
            if (this.showAppCenter) {
                this.bottomButton.setText("PlayCove Free Game Center");
                GameConfig.appCenterEnabled = true;
            } else {
                this.bottomButton.setText("More Free Games");
            }
            if (this.showAppCenter && !this.happyBayLaunched) {
                this.showAppCenterOption = true;
            }

            this.loadSuggestGamesAsync();
            // Marking init done stops the retry branch below from scheduling again.
            this.initDone = true;
        } else {
            //config not ready yet, try again later
            if (this.initDone == false) {
                RetryLoadSuggest rls = new RetryLoadSuggest(this);
                handler.postDelayed(rls, 1000);
            }
        }
    }


    /**
     * read game configure from config.xml file
     */
    private void readGameConfig() {
        // Pull-parses the bundled config.xml and takes only the first attribute of each known tag,
        // so attribute order in the file matters. Any exception, for example a non-numeric
        // GameType, ends parsing silently and leaves later tags unread.
        try {
            InputStream isConfig = getAssets().open("config.xml");

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(isConfig, "UTF-8");
            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = xmlPullParser.getName();
                    if (tagName.equals("GameType")) {
                        // A GameType attribute that is not numeric throws NumberFormatException,
                        // which the outer catch swallows.
                        this.gameType = Integer.parseInt(xmlPullParser.getAttributeValue(0));
                        GameConfig.gameType = this.gameType;
                    } else if (tagName.equals("RomName")) {
                        this.romName = xmlPullParser.getAttributeValue(0);
                        GameConfig.romName = this.romName;
                    } else if (tagName.equals("ControllerType")) {
                        this.controllerType = Integer.parseInt(xmlPullParser.getAttributeValue(0));
                        GameConfig.controllerType = this.controllerType;
                    } else if (tagName.equals("ApkId")) {
                        this.apkId = xmlPullParser.getAttributeValue(0);
                        GameConfig.apkId = this.apkId;
                    } else if (tagName.equals("GameName")) {
                        this.gameName = xmlPullParser.getAttributeValue(0);
                        GameConfig.gameName = this.gameName;
                    } else if (tagName.equals("DpadOption")) {
                        // The DpadOption value is written to the default shared preferences, and
                        // into GameConfig, only on the first run, so a user's later choice under
                        // "dpad_options" is kept.
                        if (this.runCount == 1) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
                            SharedPreferences.Editor edit = prefs.edit();
                            GameConfig.dpadOption = xmlPullParser.getAttributeValue(0);
                            edit.putString("dpad_options", GameConfig.dpadOption);
                            edit.commit();
                        }

                    }
                }
                // next advances to the following parse event. The loop ends at END_DOCUMENT.
                eventType = xmlPullParser.next();
            }
            isConfig.close();
        } catch (Exception e) {
        }
    }

    /**
     * check and copy mame roms, if not exist
     */
    final void initMameResources() {
        // The rom for this type is kept in the shared rom directory, not in the per-game folder,
        // which is still created for config.xml.
        try {
            GameConfig.ensureDir(GameConfig.getRomDir());
            GameConfig.ensureDir(GameConfig.getGameDir(this.apkId));
            String romFilePath = GameConfig.getRomDir() + this.romName + ".zip";
            File romFile = new File(romFilePath);
            // A zero-length rom is taken as a failed earlier copy and removed so it is copied
            // again.
            if (romFile.exists() && romFile.length() == 0) {
                romFile.delete();
            }

            if (!romFile.exists()) {
                //copy roms to sdcard if rom not exists
                FileOutputStream fos = new FileOutputStream(romFile);
                // The rom is stored as numbered asset parts that are concatenated in order. With
                // romPartCount 3, the parts gamerom00, gamerom01 and gamerom02 are appended into
                // one zip.
                for (int i = 0; i < GameConfig.romPartCount; i++) {
                    try {
                        InputStream is = this.getResources().getAssets().open("gamerom0" + i);
                        int len = 0;
                        byte[] byteBuffer = new byte[4096];
                        while ((len = is.read(byteBuffer)) >= 0) {
                            fos.write(byteBuffer, 0, len);
                        }
                        is.close();
                    } catch (Exception e) {
                        fos.close();
                        //a missing part ends the rom, a failed copy leaves none
                        if (!(e instanceof FileNotFoundException)) {
                            romFile.delete();
                        }
                        break;
                    }
                }
                // Closes the output after the loop. The break path has already closed it in the
                // catch.
                fos.close();
            }
        } catch (Exception e) {
            // A failure here only shows the toast. The config and core steps below still run.
            Toast.makeText(GameEntryActivity.this, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG).show();
        }

        //copy config.xml again if missing or not yet copied for this version
        try {
            // The per-version flag forces config.xml to be recopied once per app version or
            // whenever it is missing. For example, versionCode 7 uses the key "init_7".
            int curVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            File configFile = new File(GameConfig.getGameDir(this.apkId) + "config.xml");
            if (!configFile.exists() || !this.prefs.getBoolean("init_" + curVersionCode, false)) {
                //copy config.xml
                if (configFile.exists()) {
                    configFile.delete();
                }

                InputStream configFileIs = this.getAssets().open("config.xml");
                OutputStream configFileOS = new FileOutputStream(configFile);
                try {
                    int len = 0;
                    byte[] byteBuffer = new byte[4096];

                    while ((len = configFileIs.read(byteBuffer)) >= 0) {
                        configFileOS.write(byteBuffer, 0, len);
                    }

                    configFileOS.close();
                } catch (Exception e) {
                    configFileOS.close();
                    configFile.delete();
                }

                // The flag is set even when the copy failed and the file was deleted. The missing
                // file then triggers another copy on the next call.
                this.prefsEditor.putBoolean("init_" + curVersionCode, true);
                this.prefsEditor.commit();
            }
        } catch (Exception e) {

        }

        //unzip mame core if it is missing
        try {
            // An existing core library is taken to mean the core zip was already unpacked.
            // Returning early also skips writing enginever_mame, which was stored on the run that
            // unpacked it.
            String filePath = "/data/data/" + this.getPackageName() + "/files/libMAME4all.so";
            File file = new File(filePath);
            if (file.exists()) {
                return;
            }

            InputStream coreFileIs = getAssets().open("core1.zip");
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(coreFileIs));
            ZipEntry ze = null;
            int BUFFER = 4096;
            byte data[] = new byte[BUFFER];

            final String unzipDir = "/data/data/" + this.getPackageName() + "/files";
            // Each entry is written under the app files folder by its entry name. Directory
            // entries are created with mkdirs, and file entries are streamed in 4096-byte blocks.
            while ((ze = zis.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                    String unzipFilePath = unzipDir + File.separator + ze.getName();
                    File unzipFile = new File(unzipFilePath);
                    unzipFile.mkdirs();
                    continue;
                }

                String unzipFilePath = unzipDir + File.separator + ze.getName();
                FileOutputStream fos = new FileOutputStream(unzipFilePath);
                BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                int count = 0;
                while ((count = zis.read(data, 0, BUFFER)) != -1) {
                    dest.write(data, 0, count);
                }
                dest.flush();
                dest.close();
            }

            zis.close();
        } catch (Exception e) {
            Toast.makeText(GameEntryActivity.this, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }

        //set engine_mame loaded
        this.prefsEditor.putInt("enginever_mame", 1);
        this.prefsEditor.commit();
    }

    /**
     * check and copy SNES roms, if not exist
     */
    final void initSnesResources() {
        // Unlike the rom-part path, this rom is a single asset named romName + ".zip". It goes
        // into the per-game folder.
        try {
            GameConfig.ensureDir(GameConfig.getGameDir(this.apkId));
            String romFilePath = GameConfig.getGameDir(this.apkId) + this.romName + ".zip";
            File romFile = new File(romFilePath);
            if (romFile.exists() && romFile.length() == 0) {
                romFile.delete();
            }

            //check and copy roms zip file to sdcard
            if (!romFile.exists()) {
                InputStream romFileIs = this.getAssets().open(this.romName + ".zip");
                OutputStream romFileOS = new FileOutputStream(romFile);
                try {
                    int len = 0;
                    byte[] byteBuffer = new byte[4096];

                    while ((len = romFileIs.read(byteBuffer)) >= 0) {
                        romFileOS.write(byteBuffer, 0, len);
                    }
                    romFileOS.close();
                    romFileIs.close();
                } catch (Exception e) {
                    romFileOS.close();
                    romFile.delete();
                    Toast.makeText(GameEntryActivity.this, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        } catch (IOException e) {
            // Only an IOException is caught here, such as a missing asset or an unwritable target.
            // Other exceptions leave the method.
            Toast.makeText(GameEntryActivity.this, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG).show();
            return;
        }

        //copy config.xml again if missing or not yet copied for this version
        try {
            // Same once-per-version config.xml refresh as for the other engine types, sharing the
            // same "init_" key.
            int curVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            File configFile = new File(GameConfig.getGameDir(this.apkId) + "config.xml");
            if (!configFile.exists() || !this.prefs.getBoolean("init_" + curVersionCode, false)) {
                //copy config.xml
                if (configFile.exists()) {
                    configFile.delete();
                }

                InputStream configFileIs = this.getAssets().open("config.xml");
                OutputStream configFileOS = new FileOutputStream(configFile);
                try {
                    int len = 0;
                    byte[] byteBuffer = new byte[4096];

                    while ((len = configFileIs.read(byteBuffer)) >= 0) {
                        configFileOS.write(byteBuffer, 0, len);
                    }

                    configFileOS.close();
                } catch (Exception e) {
                    configFileOS.close();
                    configFile.delete();
                }

                this.prefsEditor.putBoolean("init_" + curVersionCode, true);
                this.prefsEditor.commit();
            }
        } catch (Exception e) {

        }

        //unzip snes core if it is missing
        try {
            // The presence of libsnes.so marks the core as already unpacked. Its archive is
            // core3.zip.
            String filePath = "/data/data/" + this.getPackageName() + "/files/libsnes.so";
            File file = new File(filePath);
            if (file.exists()) {
                return;
            }

            InputStream coreFileIs = getAssets().open("core3.zip");
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(coreFileIs));
            ZipEntry ze = null;
            int BUFFER = 4096;
            byte data[] = new byte[BUFFER];

            final String unzipDir = "/data/data/" + this.getPackageName() + "/files";
            while ((ze = zis.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                    String unzipFilePath = unzipDir + File.separator + ze.getName();
                    File unzipFile = new File(unzipFilePath);
                    unzipFile.mkdirs();
                    continue;
                }

                String unzipFilePath = unzipDir + File.separator + ze.getName();
                FileOutputStream fos = new FileOutputStream(unzipFilePath);
                BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                int count = 0;
                while ((count = zis.read(data, 0, BUFFER)) != -1) {
                    dest.write(data, 0, count);
                }
                dest.flush();
                dest.close();
            }

            zis.close();
        } catch (Exception e) {
            Toast.makeText(GameEntryActivity.this, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }

        //set engine_snes loaded
        this.prefsEditor.putInt("enginever_snes", 1);
        this.prefsEditor.commit();
    }

    /**
     * check and copy MD roms, if not exist
     */
    final void initMdResources() {
        // Same flow as initSnesResources, but using core5.zip and the libgens.so marker.
        try {
            GameConfig.ensureDir(GameConfig.getGameDir(this.apkId));
            String romFilePath = GameConfig.getGameDir(this.apkId) + this.romName + ".zip";
            File romFile = new File(romFilePath);
            if (romFile.exists() && romFile.length() == 0) {
                romFile.delete();
            }

            //check and copy roms zip file to sdcard
            if (!romFile.exists()) {
                InputStream romFileIs = this.getAssets().open(this.romName + ".zip");
                OutputStream romFileOS = new FileOutputStream(romFile);
                try {
                    int len = 0;
                    byte[] byteBuffer = new byte[4096];

                    while ((len = romFileIs.read(byteBuffer)) >= 0) {
                        romFileOS.write(byteBuffer, 0, len);
                    }
                    romFileOS.close();
                    romFileIs.close();
                } catch (Exception e) {
                    romFileOS.close();
                    romFile.delete();
                    Toast.makeText(GameEntryActivity.this, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        } catch (IOException e) {
            Toast.makeText(GameEntryActivity.this, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG).show();
            return;
        }

        //copy config.xml again if missing or not yet copied for this version
        try {
            // Shares the "init_" + versionCode key with the other types, so whichever type runs
            // first sets it for this version.
            int curVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            File configFile = new File(GameConfig.getGameDir(this.apkId) + "config.xml");
            if (!configFile.exists() || !this.prefs.getBoolean("init_" + curVersionCode, false)) {
                //copy config.xml
                if (configFile.exists()) {
                    configFile.delete();
                }

                InputStream configFileIs = this.getAssets().open("config.xml");
                OutputStream configFileOS = new FileOutputStream(configFile);
                try {
                    int len = 0;
                    byte[] byteBuffer = new byte[4096];

                    while ((len = configFileIs.read(byteBuffer)) >= 0) {
                        configFileOS.write(byteBuffer, 0, len);
                    }

                    configFileOS.close();
                } catch (Exception e) {
                    configFileOS.close();
                    configFile.delete();
                }

                this.prefsEditor.putBoolean("init_" + curVersionCode, true);
                this.prefsEditor.commit();
            }
        } catch (Exception e) {

        }

        //unzip md core if it is missing
        try {
            // The library file is the marker that core5.zip was already unpacked.
            String filePath = "/data/data/" + this.getPackageName() + "/files/libgens.so";
            File file = new File(filePath);
            if (file.exists()) {
                return;
            }

            InputStream coreFileIs = getAssets().open("core5.zip");
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(coreFileIs));
            ZipEntry ze = null;
            int BUFFER = 4096;
            byte data[] = new byte[BUFFER];

            final String unzipDir = "/data/data/" + this.getPackageName() + "/files";
            while ((ze = zis.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                    String unzipFilePath = unzipDir + File.separator + ze.getName();
                    File unzipFile = new File(unzipFilePath);
                    unzipFile.mkdirs();
                    continue;
                }

                String unzipFilePath = unzipDir + File.separator + ze.getName();
                FileOutputStream fos = new FileOutputStream(unzipFilePath);
                BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                int count = 0;
                while ((count = zis.read(data, 0, BUFFER)) != -1) {
                    dest.write(data, 0, count);
                }
                dest.flush();
                dest.close();
            }

            zis.close();
        } catch (Exception e) {
            Toast.makeText(GameEntryActivity.this, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }

        //set engine_md loaded
        this.prefsEditor.putInt("enginever_md", 1);
        this.prefsEditor.commit();
    }

    /**
     * check and copy quick save file if not exists
     */
    final void copyQuickSave() {
        File quickSaveFile = null;

        // The starting save state is copied once into the app files folder. An existing file is
        // never replaced.
        String quickSaveFilePath = "/data/data/" + this.getPackageName() + "/files" + "/quick.sv";
        quickSaveFile = new File(quickSaveFilePath);
        try {
            // If opening the asset fails, the outer catch skips setting quickSaveReady, but the
            // second-save step below still runs.
            if (!quickSaveFile.exists()) {
                //copy quick save
                InputStream quickSaveFileIs = this.getAssets().open("quick.sv");
                OutputStream quickSaveFileOS = new FileOutputStream(quickSaveFile);
                try {
                    int len = 0;
                    byte[] byteBuffer = new byte[4096];

                    while ((len = quickSaveFileIs.read(byteBuffer)) >= 0) {
                        quickSaveFileOS.write(byteBuffer, 0, len);
                    }
                    quickSaveFileOS.close();
                    quickSaveFileIs.close();
                } catch (Exception e) {
                    quickSaveFileOS.close();
                    // A failed copy returns before the type-3 second save, and quickSaveReady
                    // stays unset.
                    return;
                }
            }
            // Set when the save already existed or was copied completely.
            GameConfig.quickSaveReady = true;
        } catch (Exception e) {
        }

        //if snes game
        if (this.gameType == 3) {
            //copy the second quick save
            quickSaveFilePath = "/data/data/" + this.getPackageName() + "/files" + "/quick_second.sv";
            quickSaveFile = new File(quickSaveFilePath);
            try {
                if (!quickSaveFile.exists()) {
                    //copy quick save
                    InputStream quickSaveFileIs = this.getAssets().open("quick_second.sv");
                    OutputStream quickSaveFileOS = new FileOutputStream(quickSaveFile);
                    try {
                        int len = 0;
                        byte[] byteBuffer = new byte[4096];

                        while ((len = quickSaveFileIs.read(byteBuffer)) >= 0) {
                            quickSaveFileOS.write(byteBuffer, 0, len);
                        }
                        quickSaveFileOS.close();
                        quickSaveFileIs.close();
                    } catch (Exception e) {
                        quickSaveFileOS.close();
                        return;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * copy engine lib into app folder
     */
    final void copyEngineLib() {
        //copy libzzcsengine.so from lib to files folder
        String libPath = "/data/data/" + this.getPackageName() + "/files" + "/libzzcsengine.so";
        // Copies the bundled native library from the app's lib folder to files/libzzcsengine.so,
        // only when the target is absent.
        File libFile = new File(libPath);
        try {
            if (!libFile.exists()) {
                String libSourcePath = "/data/data/" + this.getPackageName() + "/lib/libzzcs.so";
                File libSourceFile = new File(libSourcePath);
                // The input is opened before the output, so a missing source file throws before
                // any target file is created.
                InputStream libSourceIs = new FileInputStream(libSourceFile);
                OutputStream libSourceOs = new FileOutputStream(libFile);
                try {
                    int len = 0;
                    byte[] byteBuffer = new byte[4096];

                    while ((len = libSourceIs.read(byteBuffer)) >= 0) {
                        libSourceOs.write(byteBuffer, 0, len);
                    }
                    libSourceOs.close();
                    libSourceIs.close();
                } catch (Exception e) {
                    // A failed copy closes the output but leaves the partial file, which the
                    // exists check above will then treat as present.
                    libSourceOs.close();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * copy engine jar into app folder
     */
    final void copyEngineJar() {
        // Only a stored version of 2 or less enters the update path. The method itself stores 2,
        // so later calls take this path again and rely on the stored hash string to skip the copy.
        int engineJarVersionCode = this.prefs.getInt("engineJarVersionCode", 0);
        //see if we need to update engine jar
        if (engineJarVersionCode <= 2) {
            //update engine.jar
            String jarPath = "/data/data/" + this.getPackageName() + "/files" + "/engine.jar";
            File jarFile = new File(jarPath);
            if (jarFile.exists()) {
                // The stored string is compared with a fixed constant. It is not computed from the
                // jar's contents, so it only records that a copy from this build finished.
                String md5 = this.prefs.getString("enginejarmd5", "");
                if (md5.equalsIgnoreCase("5cca955c993730e657d83fe0d7d1692a")) {
                    return;
                } else {
                    //delete file to update
                    jarFile.delete();
                }
            }

            // If opening the asset throws, the outer catch skips the hash update but still records
            // version 2 below.
            try {
                //copy from assets to internal app folder
                if (!jarFile.exists()) {
                    //copy engine.jar
                    InputStream jarFileIs = this.getAssets().open("engine.jar");
                    OutputStream jarFileOS = new FileOutputStream(jarFile);
                    try {
                        int len = 0;
                        byte[] byteBuffer = new byte[4096];

                        while ((len = jarFileIs.read(byteBuffer)) >= 0) {
                            jarFileOS.write(byteBuffer, 0, len);
                        }
                        jarFileOS.close();
                        jarFileIs.close();
                    } catch (Exception e) {
                        jarFileOS.close();
                        // A failed write returns before both the hash and the version code are
                        // stored, so the next call deletes and recopies the jar.
                        return;
                    }
                }

                //update md5
                this.prefsEditor.putString("enginejarmd5", "5cca955c993730e657d83fe0d7d1692a");
                this.prefsEditor.commit();

            } catch (Exception e) {
            }

            //update engine jar version
            this.prefsEditor.putInt("engineJarVersionCode", 2);
            this.prefsEditor.commit();
        }
    }

    /**
     * copy roms, config and engine core for the configured game type
     */
    static void prepareGameResources(GameEntryActivity activity) {
        // The labelled block lets any failing type-2 step break out to the shared final step, so
        // copyIcon runs for every game type and every outcome.
        prepare:
        {
            // Type 2 keeps its rom as romName + ".nes" in the per-game folder. A zero-length
            // leftover is removed first.
            if (activity.gameType == 2) {
                try {
                    GameConfig.ensureDir(GameConfig.getGameDir(activity.apkId));
                    String romFilePath = GameConfig.getGameDir(activity.apkId) + activity.romName + ".nes";
                    File romFile = new File(romFilePath);
                    if (romFile.exists() && romFile.length() == 0) {
                        romFile.delete();
                    }

                    //check and copy nes rom to sdcard
                    if (!romFile.exists()) {
                        InputStream romFileIs = activity.getAssets().open(activity.romName + ".nes");
                        OutputStream romFileOS = new FileOutputStream(romFile);
                        try {
                            int len = 0;
                            byte[] byteBuffer = new byte[4096];

                            while ((len = romFileIs.read(byteBuffer)) >= 0) {
                                romFileOS.write(byteBuffer, 0, len);
                            }
                            romFileOS.close();
                            romFileIs.close();
                        } catch (Exception e) {
                            romFileOS.close();
                            romFile.delete();
                            // A failed rom copy deletes the partial file and skips the config and
                            // core steps for this type.
                            break prepare;
                        }
                    }
                } catch (IOException e) {
                    break prepare;
                }

                //copy config.xml again if not yet copied for this version or missing
                try {
                    int curVersionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    File configFile = new File(GameConfig.getGameDir(activity.apkId) + "config.xml");
                    // Same once-per-version config.xml refresh, with the two checks in the
                    // opposite order.
                    if (!activity.prefs.getBoolean("init_" + curVersionCode, false) || !configFile.exists()) {
                        if (configFile.exists()) {
                            configFile.delete();
                        }

                        InputStream configFileIs = activity.getAssets().open("config.xml");
                        OutputStream configFileOS = new FileOutputStream(configFile);
                        try {
                            int len = 0;
                            byte[] byteBuffer = new byte[4096];

                            while ((len = configFileIs.read(byteBuffer)) >= 0) {
                                configFileOS.write(byteBuffer, 0, len);
                            }

                            configFileOS.close();
                        } catch (Exception e) {
                            configFileOS.close();
                            configFile.delete();
                        }

                        activity.prefsEditor.putBoolean("init_" + curVersionCode, true);
                        activity.prefsEditor.commit();
                    }
                } catch (Exception e) {

                }

                //unzip nes core if it is missing
                try {
                    // An existing libnes.so ends the type-2 steps, which also skips rewriting
                    // enginever_nes.
                    String filePath = "/data/data/" + activity.getPackageName() + "/files/libnes.so";
                    if (new File(filePath).exists()) {
                        break prepare;
                    }

                    InputStream coreFileIs = activity.getAssets().open("core2.zip");
                    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(coreFileIs));
                    ZipEntry ze = null;
                    int BUFFER = 4096;
                    byte data[] = new byte[BUFFER];

                    final String unzipDir = "/data/data/" + activity.getPackageName() + "/files";
                    while ((ze = zis.getNextEntry()) != null) {
                        if (ze.isDirectory()) {
                            new File(unzipDir + File.separator + ze.getName()).mkdirs();
                            continue;
                        }

                        String unzipFilePath = unzipDir + File.separator + ze.getName();
                        FileOutputStream fos = new FileOutputStream(unzipFilePath);
                        BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                        int count = 0;
                        while ((count = zis.read(data, 0, BUFFER)) != -1) {
                            dest.write(data, 0, count);
                        }
                        dest.flush();
                        dest.close();
                    }

                    zis.close();
                } catch (Exception e) {
                    Toast.makeText(activity, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    break prepare;
                }

                //set engine_nes loaded
                activity.prefsEditor.putInt("enginever_nes", 1);
                activity.prefsEditor.commit();
            } else if (activity.gameType == 1) {
                activity.initMameResources();
            } else if (activity.gameType == 3) {
                activity.initSnesResources();
            } else if (activity.gameType == 4) {
                // getPackageInfo throws when the package is not installed. The catch then leaves
                // flashInstalled false.
                try {
                    if (activity.getPackageManager().getPackageInfo("com.adobe.flashplayer", 0) != null) {
                        activity.flashInstalled = true;
                    }
                } catch (Exception e) {
                }
                // While the swf resources are unpacked, flashCopying is true. Without the player
                // package, InstallFlashActivity is started and this screen finishes.
                if (activity.flashInstalled) {
                    activity.flashCopying = true;
                    activity.initFlashResources();
                    activity.flashCopying = false;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClass(activity, InstallFlashActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
            } else if (activity.gameType == 5) {
                activity.initMdResources();
            }
        }
        // Runs last for every type, including after a break out of the prepare block.
        GameEngineUtil.copyIcon(activity.context);
    }

    /**
     * start the game with the engine of its type
     */
    static void launchGame(GameEntryActivity activity) {
        try {
            // GameConfig is filled from this activity before any engine start, so the engine side
            // reads the current game's identity.
            GameConfig.runMode = 0;
            GameConfig.gameName = activity.gameName;
            GameConfig.gameType = activity.gameType;
            GameConfig.romName = activity.romName;
            GameConfig.runningApkId = activity.apkId;
            if (activity.gameType == 4) {
                // For type 4 the player starts only if the swf unpacking is not in progress.
                // Otherwise nothing is launched by this call.
                if (!activity.flashCopying) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClass(activity.context, FlashPlayerActivity.class);
                    intent.putExtra("apkid", activity.apkId);
                    activity.startActivity(intent);
                }
            } else {
                // For the engine types the order is: copy the save states, set up the engine
                // resources and engine, record the launch flags, then start InsAdvActivity with
                // the type, rom name and apk id.
                activity.copyQuickSave();
                GameEngineUtil.initEngineRes(activity);
                GameEngineUtil.initGameEngine(activity);
                activity.prefsEditor.putBoolean("runFromGameEntry", true);
                activity.prefsEditor.commit();
                // Types 3 and 1 also set "needShowOptionDialog".
                if (activity.gameType == 3 || activity.gameType == 1) {
                    activity.prefsEditor.putBoolean("needShowOptionDialog", true);
                    activity.prefsEditor.commit();
                }
                Intent intent = new Intent(activity, InsAdvActivity.class);
                intent.putExtra("pkgtype", activity.gameType);
                intent.putExtra("romname", activity.romName);
                intent.putExtra("apkid", activity.apkId);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * unpack the flash game and write its html pages
     */
    final void initFlashResources() {
        // Work is done only when external storage is mounted. Otherwise the method does nothing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            GameEngineUtil.copyGamePadRes(this.context);
            File swfFile = new File(FlashConfig.getGamePath(this.apkId) + "/flash.swf");
            // A present, non-empty flash.swf means the game was already unpacked. Otherwise
            // everything below is rebuilt, including config.xml and both html pages.
            if (!swfFile.exists() || swfFile.length() <= 0L) {
                createDirectories();
                AssetManager assets = getAssets();
                File tempZipFile = new File(FlashPaths.tempZipPath);
                // Any leftover joined zip from an earlier run is removed before the parts are
                // joined again.
                if (tempZipFile.exists()) {
                    tempZipFile.delete();
                }
                try {
                    //join the flash asset parts into one zip
                    FileOutputStream zipFileOS = new FileOutputStream(tempZipFile);
                    int i = 0;
                    // Parts are named flash00, flash01 and so on. i advances only after a part is
                    // fully appended, and the first part that cannot be opened or read ends the
                    // join.
                    while (i < FlashConfig.assetPartCount) {
                        try {
                            InputStream partIs = assets.open("flash0" + i);
                            int len = 0;
                            byte[] byteBuffer = new byte[4096];
                            while ((len = partIs.read(byteBuffer)) >= 0) {
                                zipFileOS.write(byteBuffer, 0, len);
                            }
                            zipFileOS.flush();
                            partIs.close();
                            i++;
                        } catch (Exception e) {
                            zipFileOS.close();
                            break;
                        }
                    }
                    zipFileOS.close();

                    //unzip into the game folder
                    ZipFile zipFile = new ZipFile(FlashPaths.tempZipPath);
                    Enumeration<? extends ZipEntry> entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry ze = entries.nextElement();
                        if (ze.isDirectory()) {
                            new File(FlashConfig.getGamePath(this.apkId) + File.separator + ze.getName()).mkdirs();
                            continue;
                        }
                        BufferedInputStream entryIs = new BufferedInputStream(zipFile.getInputStream(ze));
                        File unzipFile = new File(FlashConfig.getGamePath(this.apkId) + File.separator + ze.getName());
                        File parentFile = unzipFile.getParentFile();
                        if (parentFile != null && !parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                        FileOutputStream fos = new FileOutputStream(unzipFile);
                        BufferedOutputStream dest = new BufferedOutputStream(fos, 4096);
                        byte[] data = new byte[4096];
                        int blocks = 0;
                        int count = 0;
                        while ((count = entryIs.read(data, 0, 4096)) != -1) {
                            dest.write(data, 0, count);
                            blocks++;
                            // Flushes after every fifth block of up to 4096 bytes, so about every
                            // 20 KB, as well as at the end of each entry.
                            if (blocks % 5 == 0) {
                                dest.flush();
                            }
                        }
                        dest.flush();
                        dest.close();
                        entryIs.close();
                    }
                    zipFile.close();
                    // The joined zip is removed only after a full unpack. After an IOException it
                    // remains, and the method goes on to the config and html steps.
                    File usedZipFile = new File(FlashPaths.tempZipPath);
                    if (usedZipFile.exists()) {
                        usedZipFile.delete();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                //copy config.xml
                try {
                    // config.xml is written into the game path on each rebuild, replacing any
                    // earlier copy.
                    File configFile = new File(FlashConfig.getGamePath(this.apkId) + "/config.xml");
                    InputStream configFileIs = assets.open("config.xml");
                    OutputStream configFileOS = new FileOutputStream(configFile);
                    try {
                        int len = 0;
                        byte[] byteBuffer = new byte[4096];
                        while ((len = configFileIs.read(byteBuffer)) >= 0) {
                            configFileOS.write(byteBuffer, 0, len);
                        }
                        configFileOS.close();
                    } catch (Exception e) {
                        configFileOS.close();
                    }
                } catch (Exception e) {
                }

                //use the swf size, or the screen size when the swf has none
                SwfHeader header = SwfHeader.parse(FlashConfig.getGamePath(this.apkId) + "/flash.swf");
                int width;
                // A zero width or height from the swf header falls back to the screen size stored
                // by onCreate.
                if (header.width == 0) {
                    width = FlashConfig.screenWidth;
                } else {
                    width = header.width;
                }
                int height;
                if (header.height == 0) {
                    height = FlashConfig.screenHeight;
                } else {
                    height = header.height;
                }

                //read html template
                BufferedInputStream htmlIs = null;
                String html;
                try {
                    htmlIs = new BufferedInputStream(assets.open("flash.html"));
                    // The buffer is sized from available(), and the loop reads until end of
                    // stream.
                    byte[] htmlBytes = new byte[htmlIs.available()];
                    while (htmlIs.read(htmlBytes) != -1) {
                    }
                    html = new String(htmlBytes);
                } catch (FileNotFoundException e) {
                    html = null;
                } catch (IOException e) {
                    html = null;
                } finally {
                    if (htmlIs != null) {
                        try {
                            htmlIs.close();
                        } catch (IOException e) {
                        }
                    }
                }
                if (html != null && html.length() > 0) {
                    // fitToScreen returns the height in size[0] and the width in size[1]. Each
                    // placeholder word is replaced everywhere, and the swf is referenced by its
                    // relative name.
                    int[] size = FlashLayout.fitToScreen(width, height);
                    html = html.replaceAll("screen_height", String.valueOf(size[0]))
                            .replaceAll("screen_width", String.valueOf(size[1])).replaceAll("swf_path", "flash.swf")
                            .replaceAll("flash_name", "flash.swf");
                }

                //write normal html page
                File normalHtmlFile = new File(FlashConfig.getGamePath(this.apkId) + "/flash_normal.html");
                FileWriter normalWriter = null;
                try {
                    // An existing page is deleted. FileWriter then creates the file again and
                    // writes it from the start.
                    if (normalHtmlFile.exists()) {
                        normalHtmlFile.delete();
                    } else {
                        normalHtmlFile.createNewFile();
                    }
                    normalWriter = new FileWriter(normalHtmlFile);
                    normalWriter.write(html);
                    normalWriter.flush();
                } catch (Exception e) {
                } finally {
                    if (normalWriter != null) {
                        try {
                            normalWriter.close();
                        } catch (IOException e) {
                        }
                    }
                }

                //read html template again, keeping the previous text when it fails
                try {
                    htmlIs = new BufferedInputStream(assets.open("flash.html"));
                    byte[] htmlBytes = new byte[htmlIs.available()];
                    while (htmlIs.read(htmlBytes) != -1) {
                    }
                    html = new String(htmlBytes);
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                } finally {
                    if (htmlIs != null) {
                        try {
                            htmlIs.close();
                        } catch (IOException e) {
                        }
                    }
                }
                if (html != null && html.length() > 0) {
                    int[] size = FlashLayout.fitToScreen(width, height);
                    // The scaled page divides both sizes by 1.5 as doubles, so the text has a
                    // decimal part. For example, a size of 480 becomes "320.0" and 500 becomes
                    // "333.3333333333333".
                    html = html.replaceAll("screen_height", String.valueOf(size[0] / 1.5))
                            .replaceAll("screen_width", String.valueOf(size[1] / 1.5))
                            .replaceAll("swf_path", "flash.swf").replaceAll("flash_name", "flash.swf");
                }

                //write scaled html page
                File scaledHtmlFile = new File(FlashConfig.getGamePath(this.apkId) + "/flash_scaled.html");
                FileWriter scaledWriter = null;
                try {
                    if (scaledHtmlFile.exists()) {
                        scaledHtmlFile.delete();
                    } else {
                        scaledHtmlFile.createNewFile();
                    }
                    scaledWriter = new FileWriter(scaledHtmlFile);
                    scaledWriter.write(html);
                    scaledWriter.flush();
                } catch (Exception e) {
                } finally {
                    if (scaledWriter != null) {
                        try {
                            scaledWriter.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * create all folders needed
     */
    private void createDirectories() {
        //create base folder, if not exist
        String sdcardFolderPath = FlashPaths.basePath;
        // Each folder is ensured the same way: a plain file at the path is deleted and replaced by
        // a directory. mkdir creates one level only, so the base folder is created first.
        File sdcardFolder = new File(sdcardFolderPath);
        if (sdcardFolder.exists()) {
            if (!sdcardFolder.isDirectory()) {
                sdcardFolder.delete();
                sdcardFolder.mkdir();
            }
        } else {
            sdcardFolder.mkdir();
        }

        //create flash folder
        String flashFileFolderPath = FlashPaths.basePath + "/flash";
        // The flash, roms and suggests folders sit directly under the base path, which must
        // already exist.
        File flashFileFolder = new File(flashFileFolderPath);
        if (flashFileFolder.exists()) {
            if (!flashFileFolder.isDirectory()) {
                flashFileFolder.delete();
                flashFileFolder.mkdir();
            }
        } else {
            flashFileFolder.mkdir();
        }

        //create roms folder to store rom zip, if not exist
        String romZipFolderPath = FlashPaths.basePath + "/roms";
        File romZipFolder = new File(romZipFolderPath);
        if (romZipFolder.exists()) {
            if (!romZipFolder.isDirectory()) {
                romZipFolder.delete();
                romZipFolder.mkdir();
            }
        } else {
            romZipFolder.mkdir();
        }

        //create suggests folder to store suggested games icon
        String suggestFolderPath = FlashPaths.basePath + "/suggests";
        File suggestFolder = new File(suggestFolderPath);
        if (suggestFolder.exists()) {
            if (!suggestFolder.isDirectory()) {
                suggestFolder.delete();
                suggestFolder.mkdir();
            }
        } else {
            suggestFolder.mkdir();
        }

        //app files folder for engine files
        String appFilesPath = "/data/data/" + this.getPackageName() + "/files";
        // The app's internal files folder holds the engine libraries, jar and save states.
        File engineFolder = new File(appFilesPath);
        if (engineFolder.exists()) {
            if (!engineFolder.isDirectory()) {
                engineFolder.delete();
                engineFolder.mkdir();
                try {
                    this.openFileOutput(appFilesPath, MODE_WORLD_READABLE | MODE_WORLD_WRITEABLE);
                } catch (Exception e) {
                }
            }
        } else {
            engineFolder.mkdir();
        }

        //create game folder, if not exist
        String gameFolderPath = FlashConfig.getGamePath(this.apkId);
        // The per-game folder path depends on apkId, so readGameConfig must have run before this.
        File gameFolder = new File(gameFolderPath);
        if (gameFolder.exists()) {
            if (!gameFolder.isDirectory()) {
                gameFolder.delete();
                gameFolder.mkdir();
            }
        } else {
            gameFolder.mkdir();
        }
    }

    /**
     * load suggest games asynchronous
     */
    private void loadSuggestGamesAsync() {
        // Each call starts a new plain thread. It is not tied to the activity lifecycle.
        new Thread(new LoadSuggestRunnable(this)).start();
    }

    /**
     * download the suggest game list and pick the games to show
     */
    static void loadSuggestGames(GameEntryActivity activity) {
        int i = 0;
        // Downloads the suggest list, parses it with MoreGameXmlHandler, and picks at most two
        // games to show.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            XMLReader xmlReader = factory.newSAXParser().getXMLReader();
            // refuse external entities in the downloaded list
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // If the parser does not support these features, the failure is logged and parsing
                // continues.
                e.printStackTrace();
            }
            MoreGameXmlHandler suggestHandler = new MoreGameXmlHandler();
            xmlReader.setContentHandler(suggestHandler);
            xmlReader.setErrorHandler(suggestHandler);
            // The current time in milliseconds is appended as a query string, and caching is
            // disabled, so each request fetches a fresh copy of the list.
            URLConnection connection = new URL(activity.suggestGameListXml + "?" + System.currentTimeMillis()).openConnection();
            AppUtils.setHttpHeader(activity, connection);
            // The connection attempt is limited to 15 seconds.
            connection.setConnectTimeout(15000);
            connection.setUseCaches(false);
            InputStream inputStream;
            try {
                inputStream = connection.getInputStream();
                if (inputStream == null) {
                    // No stream or a failed connection ends the load quietly, leaving the progress
                    // bar in place.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                xmlReader.parse(new InputSource(inputStream));
            } finally {
                inputStream.close();
            }
            // Both lists are changed on this background thread. Only the view refresh is posted to
            // the main thread.
            activity.suggestGames = suggestHandler.getGames();
            activity.suggestGamesShown.clear();
            if (activity.suggestGames != null && activity.suggestGames.size() > 0) {
                if (activity.suggestGames.size() > 2) {
                    //pick two neighbouring games from a random start
                    int first = (int) (Math.random() * 1000.0) % activity.suggestGames.size();
                    activity.suggestGamesShown.add(activity.suggestGames.get(first));
                    int second = (first + 1) % activity.suggestGames.size();
                    activity.suggestGamesShown.add(activity.suggestGames.get(second));
                } else {
                    // With one or two games, all are shown in list order.
                    for (; i < activity.suggestGames.size(); i++) {
                        activity.suggestGamesShown.add(activity.suggestGames.get(i));
                    }
                }
                // The refresh is posted only when at least one game was parsed. An empty list
                // leaves the progress bar showing.
                activity.handler.post(new RefreshListRunnable(activity));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * show the suggested games in the list
     */
    static void refreshGameList(GameEntryActivity activity) {
        // Runs on the main thread via RefreshListRunnable. It hides the progress bar and installs
        // a new adapter and click listener each time.
        activity.progressBar.setVisibility(View.GONE);
        GameEntryAdapter adapter = new GameEntryAdapter(activity);
        activity.recommendList.setAdapter(adapter);
        activity.recommendList.setOnItemClickListener(new GameEntryClickListener(activity));
    }

    /**
     * open the app center, the more game list or the more link
     */
    static void openMoreGames(GameEntryActivity activity) {
        // With no app center grant and no earlier visit, the in-app list is opened, or moreLink
        // externally when the list is switched off. Otherwise the app center opens as a new task
        // and this screen finishes.
        if (!activity.showAppCenter && !activity.happyBayLaunched) {
            if (activity.moreGameInApp) {
                Intent intent = new Intent(activity, MoreGameActivity.class);
                // The list activity receives the same list URL used for the entry suggestions.
                intent.putExtra("suggestgamexml", activity.suggestGameListXml);
                intent.putExtra("title", "Hot Games");
                activity.startActivity(intent);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Any failure to start the viewer, such as no activity able to handle the
                    // link, is swallowed.
                    intent.setData(Uri.parse(activity.moreLink));
                    activity.startActivity(intent);
                } catch (Exception e) {
                }
            }
        } else {
            if (activity.showAppCenterOption) {
                AppCenterConfig.logEvent(activity, "showpic_openappcenter");
            }
            Intent intent = new Intent(activity, AppCenter.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Sets initDone, stopping the startEntryFlow retries, and always returns true.
     */
    static boolean markInitDone(GameEntryActivity activity) {
        activity.initDone = true;
        return true;
    }

    /**
     * read online configuration parameters via AppCenterConfig
     */
    private void loadMobConfig() {
        // Each parameter is read in its own try, so one failed read falls back alone: "off" for
        // switches, an empty string for links and lists, 0 for dates and the run limit, and -1 for
        // the controller type.
        try {
            this.enterHappyBayThroughLink = AppCenterConfig.getConfigParam(this, "enterHappyBayThroughLink");
        } catch (Exception e) {
            this.enterHappyBayThroughLink = "off";
        }
        try {
            this.moreLink = AppCenterConfig.getConfigParam(this, "moreLink");
        } catch (Exception e) {
            this.moreLink = "";
        }
        try {
            // Non-numeric or missing values make parseInt throw, which resets the date to 0. A
            // before date of 0 disables the date window.
            this.appCenterBeforeDate = Integer.parseInt(AppCenterConfig.getConfigParam(this, "openAppCenterBeforeDate"));
        } catch (Exception e) {
            this.appCenterBeforeDate = 0;
        }
        try {
            this.appCenterAfterDate = Integer.parseInt(AppCenterConfig.getConfigParam(this, "openAppCenterAfterDate"));
        } catch (Exception e) {
            this.appCenterAfterDate = 0;
        }
        try {
            this.openMoreGameList = AppCenterConfig.getConfigParam(this, "openMoreGameList");
        } catch (Exception e) {
            this.openMoreGameList = "";
        }

        try {
            this.controllerTypeConfig = Integer.parseInt(AppCenterConfig.getConfigParam(this, "controllerType"));
        } catch (Exception e) {
            this.controllerTypeConfig = -1;
        }

        try {
            this.forceGotoCenter = AppCenterConfig.getConfigParam(this, "forceGotoCenterWhenStart");
        } catch (Exception e) {
            this.forceGotoCenter = "off";
        }

        try {
            this.gotoCenterWhenStart = AppCenterConfig.getConfigParam(this, "gotoCenterWhenStart");
        } catch (Exception e) {
            this.gotoCenterWhenStart = "off";
        }

        try {
            // updateConfig is also called right after a successful parse of the run limit, and
            // again unconditionally at the end.
            this.runCountLimit = Integer.parseInt(AppCenterConfig.getConfigParam(this, "openHappyBayRunCountLimit"));
            AppCenterConfig.updateConfig(this);
        } catch (Exception e) {
            this.runCountLimit = 0;
        }

        try {
            // The default list URL is used only when this read throws.
            this.suggestGameListXml = AppCenterConfig.getConfigParam(this, "suggestGameListXml");
        } catch (Exception e) {
            this.suggestGameListXml = this.suggestXmlUrl;
        }

        AppCenterConfig.updateConfig(this);
    }

    /**
     * pick low performance options on slow cpus, on first run
     */
    private void applyCpuPerformance() {
        // Reads the maximum CPU frequency from the Linux cpufreq file in sysfs, which reports kHz.
        // Below 900000 kHz (900 MHz), the low performance option is stored as the default.
        ShellCommandRunner shellRunner = new ShellCommandRunner();
        try {
            String maxCpuFreqString = shellRunner.run(new String[]{
                    "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"
            }, "/system/bin/");
            int cpuFreq = 0;
            int i = maxCpuFreqString.length();
            // Keeps the leading digits of the output. "1200000\n" stops at the newline and gives
            // 1200000. Empty or non-numeric output gives 0, which counts as a slow CPU.
            for (i = 0; i < maxCpuFreqString.length(); i++) {
                char c = maxCpuFreqString.charAt(i);
                if (c >= 48 && c <= 57) {
                    //keep leading digits only
                } else {
                    break;
                }
            }
            String cpuFreqString = maxCpuFreqString.subSequence(0, i).toString();
            if (cpuFreqString != null && cpuFreqString.length() > 0) {
                cpuFreq = Integer.parseInt(cpuFreqString);
            }
            // This value stays pending on prefsEditor until that editor's next commit.
            this.prefsEditor.putInt("cpufreq", cpuFreq);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
            SharedPreferences.Editor editor = prefs.edit();
            // The performance default goes to the default shared preferences, not appcenter_prefs,
            // and only for slow or unreadable CPUs.
            if (cpuFreq < 900000) {
                editor.putString("performance_options", GameConfig.lowPerformanceOption);
                editor.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Setting initDone stops any pending startEntryFlow retry from scheduling more work after
        // destruction.
        this.initDone = true;
        this.destroyed = true;
        super.onDestroy();
    }

    /**
     * Set only in onDestroy.
     */
    boolean destroyed = false;


    static {
        // Loaded when the class is initialised, before any instance exists. If the library cannot
        // be loaded, UnsatisfiedLinkError is thrown and the activity cannot be created.
        System.loadLibrary("zzcs");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        // Only the back key's up event is intercepted and consumed, so the default back handling
        // never completes. The yes and no listeners each receive the dialog so they can act on it.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            final AlertDialog alert = new AlertDialog.Builder(GameEntryActivity.this).create();
            alert.setMessage("Are you sure to quit?");
            alert.setButton(GameEntryActivity.this.getText(R.string.btn_yes), new QuitYesListener(this, alert));
            alert.setButton2(GameEntryActivity.this.getText(R.string.btn_no), new QuitNoListener(this, alert));
            alert.show();
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }
}
