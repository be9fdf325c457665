/*
 * Prepares and launches one bundled game: onCreate checks for writable external storage, counts
 * runs in the "appcenter_prefs" preferences, reads the game's identity from the config.xml asset,
 * loads app-center settings and starts a LoadResourcesTask. Installation branches on gameType:
 * type 2 copies a .nes ROM and unpacks core2.zip inline, types 1, 3 and 5 go to per-engine
 * installers that copy a ROM and config.xml and unpack a native core zip into the app's files
 * directory, and type 4 unpacks a split Flash archive and writes two HTML wrappers. launchGame
 * copies the identity into static GameConfig fields and starts either the Flash player or the ad
 * activity. appCenterPrefs and prefsEditor are set in onCreate and must exist before any
 * installer, saveCpuFreq or launchGame runs. The app-center decision is made in onCreate and again
 * in onConfigLoaded, which posts a DelayedConfigTask one second later while the config is still
 * empty.
 */
package info.miraren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.agames.ns.dale.R;
import com.online.config.AppCenterConfig;
import com.eabmobile.flash.FlashConfig;
import com.eabmobile.flash.FlashPaths;
import com.eabmobile.flash.FlashPlayerActivity;
import com.eabmobile.flash.FlashLayout;
import com.eabmobile.flash.InstallFlashActivity;
import com.eabmobile.flash.swf.SwfHeader;

import info.selnorex.ads.InsAdvActivity;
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
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GameEntry2Activity extends Activity {
	
	static {
		// Loaded in the static initializer, so the library is in place before any instance exists;
		// if it cannot be loaded, class initialization fails and the activity cannot start.
		System.loadLibrary("zzcs");
	}
	
	ProgressBar progressBar;
	View gameFrame;
	Context context;
	/**
	 * apkId, romName, gameName and gameType are set by parseConfig from the config.xml asset;
	 * every install path below is built from them, so parseConfig must run before
	 * createDirectories and the installers.
	 */
	String apkId;
	String romName;
	String gameName;
	int gameType;
	/**
	 * Starts from the config.xml ControllerType tag and is replaced by configControllerType
	 * whenever that is not -1.
	 */
	private int controllerType;
	/**
	 * Both are assigned in onCreate only after the storage check passes; on the no-storage path
	 * they stay null.
	 */
	SharedPreferences appCenterPrefs;
	SharedPreferences.Editor prefsEditor;
	
	private String suggestBaseUrl = "http://cdn.gamecenter.example/suggest/";
	private String suggestCategoryUrl = "http://cdn.gamecenter.example/suggest/suggest_category.xml";
	private final String externalStoragePath = Environment.getExternalStorageDirectory().getPath();	
	
	private boolean enterHappyBayNow = false;
	private boolean showMoreGames = true;

	/**
	 * flashInstalled is set by the type 4 branch of installResources; flashCopying is true only
	 * while prepareFlashPlayer runs, and launchGame starts no player while it is set.
	 */
	boolean flashInstalled = false;
	boolean flashCopying = false;

	private String moreLink = "";
	private String enterHappyBayThroughLink = "";
	private String openMoreGameList = "";
	/**
	 * The two bounds and installDate use the form year, two-digit month, two-digit day as one
	 * integer, so ordinary integer comparison orders them by calendar; 0 means unset.
	 */
	private int appCenterBeforeDate = 0;
	private int appCenterAfterDate = 0;
	private int installDate = 0;
	private int runCount = 0;
	/**
	 * The "on" link opens the app center only once runCount reaches this value; with the fallback
	 * 0 any run qualifies.
	 */
	private int happyBayRunCountLimit = 0;
	private boolean configLoaded = false;
	private boolean happyBayLaunched = false;
	private String forceGotoCenterWhenStart = "";
	private String gotoCenterWhenStart = "";
	/**
	 * -1 means the remote config gives no controller type, and the value from config.xml stays in
	 * use.
	 */
	private int configControllerType = -1;
    private Vector pendingItems = new Vector();
	
	Handler handler = new Handler();
	boolean openHappyBayOnStart = false;
	private boolean suggestLoaded = false;
	/**
	 * Starts as the category URL and is replaced by the "suggestGameListXml" config parameter when
	 * loadConfig can read it.
	 */
	private String suggestGameListXml = suggestCategoryUrl;
	boolean destroyed = false;
	
	/**
	 * Runs only on the first launch. It reads the CPU's maximum frequency in kHz by running cat
	 * through ShellCommandRunner and stores it under "cpufreq". Devices at or below 900000 kHz get
	 * the low-performance option in the default preferences. The putInt on prefsEditor is not
	 * committed here; it is written by the next commit on the same editor, which in onCreate is
	 * the install-date commit.
	 */
	private void saveCpuFreq () {
		int cpu_freq =  0;
		ShellCommandRunner sr = new ShellCommandRunner ();
		try {
			String[] command = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
			String res = sr.run (command, "/system/bin/");
			// The default is the full length, so output made only of digits is kept whole;
			// otherwise the first non-digit ends it, e.g. "1200000\n" keeps "1200000".
			int index = res.length();
			for (int i = 0; i < res.length(); ++i) {
				if ( res.charAt(i) < '0' ||  res.charAt(i) > '9') {
					index = i;
					break;
				}
			}
			// Empty output or output that starts with a non-digit gives an empty string, leaving
			// cpu_freq at 0, which then falls into the low-performance branch since 0 <= 900000.
			String freq = res.subSequence(0, index).toString();
			
            if ( freq != null && freq.length() > 0) {
            	cpu_freq = Integer.parseInt(freq);
            }
			
			prefsEditor.putInt("cpufreq", cpu_freq);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			//No more than 0.9G, use lower performance
			if ( cpu_freq <= 900 * 1000)
			{
				editor.putString("performance_options", GameConfig.lowPerformanceOption);
				editor.commit();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Reads each parameter in its own try block, so a missing or unparsable key falls back alone
     * without affecting the others. For example, a non-numeric openAppCenterBeforeDate becomes 0,
     * which turns off the install-date window in onConfigLoaded and onCreate.
     */
    private void loadConfig() {
		try {
			enterHappyBayThroughLink = AppCenterConfig.getConfigParam(this, "enterHappyBayThroughLink");
		} catch (Exception ee) {
			enterHappyBayThroughLink = "off";
		}
		try {
			moreLink = AppCenterConfig.getConfigParam(this, "moreLink");
		} catch (Exception ee) {
			moreLink = "";
		}
        try {
            appCenterBeforeDate = Integer.parseInt(AppCenterConfig.getConfigParam(this, "openAppCenterBeforeDate"));
        } catch (Exception ee) {
            appCenterBeforeDate = 0;
        }
        try {
            appCenterAfterDate = Integer.parseInt(AppCenterConfig.getConfigParam(this, "openAppCenterAfterDate"));
        } catch (Exception ee) {
            appCenterAfterDate = 0;
        }
        try {
            openMoreGameList = AppCenterConfig.getConfigParam(this, "openMoreGameList");
        } catch (Exception ee) {
            openMoreGameList = "";
        }
        try {
            this.configControllerType = Integer.parseInt(AppCenterConfig.getConfigParam(this, "controllerType"));
        } catch (Exception ee) {
            this.configControllerType = -1;
        }
        try {
        	forceGotoCenterWhenStart = AppCenterConfig.getConfigParam(this, "forceGotoCenterWhenStart");
        } catch(Exception ee) {
        	forceGotoCenterWhenStart = "off";
        }
        try {
        	gotoCenterWhenStart = AppCenterConfig.getConfigParam(this, "gotoCenterWhenStart");
        } catch (Exception ee) {
        	gotoCenterWhenStart = "off";
        }
        try {
        	happyBayRunCountLimit = Integer.parseInt(AppCenterConfig.getConfigParam(this, "openHappyBayRunCountLimit"));
        	// Reached only when the run-count limit parses; the unconditional updateConfig at the
        	// end of the method runs either way.
        	AppCenterConfig.updateConfig(this);
        } catch (Exception ee) {
        	happyBayRunCountLimit = 0;
        }
        try {
        	suggestGameListXml = AppCenterConfig.getConfigParam(this, "suggestGameListXml");
        } catch (Exception ee) {
        	suggestGameListXml = suggestCategoryUrl;
        }
        AppCenterConfig.updateConfig(this);
    }
	
	/**
	 * Works only when external storage is mounted and flash.swf in the game path is missing or
	 * empty, so an earlier unpack that left a zero-length file is redone. The order is: join the
	 * asset parts into a temporary zip, extract it, copy config.xml, read the SWF header for its
	 * size, then write the normal and scaled HTML wrappers.
	 */
	final void prepareFlashPlayer() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			// Runs on every call while storage is mounted, even when flash.swf is already present.
			GameEngineUtil.copyGamePadRes(context);
			File f = new File(FlashConfig.getGamePath(apkId)+"/flash.swf");
			if (!f.exists() || f.length() <= 0) {
				// Creates the base folders and the game path before any file is written into them.
				createDirectories();
				AssetManager am = getAssets();
				File zipFile = new File(FlashPaths.tempZipPath);
				if (zipFile.exists())
					zipFile.delete();
				try {
					FileOutputStream fos = new FileOutputStream(zipFile);
					// The archive is stored as assetPartCount asset parts named "flash00",
					// "flash01" and so on, concatenated in order; the name only stays well formed
					// for indexes below 10.
					for (int i = 0; i < FlashConfig.assetPartCount; i++) {
						// Any exception opening or reading a part closes the stream and ends the
						// loop; ZipFile then opens whatever bytes were written, so this still
						// works with fewer parts as long as those bytes form a valid archive.
						try {
							InputStream in = am.open("flash0"+i);
	
							byte[] buf = new byte[4096];
							int len = 0;
	
							while ((len = in.read(buf)) >= 0) {
								fos.write(buf, 0, len);
							}
							fos.flush();
							in.close();
						} catch (Exception e1) {
							fos.close();
							break;
						}
					}
					fos.close();
					// An invalid or truncated archive makes ZipFile throw an IOException, caught
					// below. Extraction is then skipped, but the config copy and HTML steps still
					// run.
					ZipFile archive = new ZipFile(FlashPaths.tempZipPath);
	
					Enumeration e = archive.entries();
					while (e.hasMoreElements()) {
						ZipEntry ze = (ZipEntry) e.nextElement();
						// Directory entries become directories under the game path; file entries
						// below also create their parent folders, for archives that list no
						// separate directory entry.
						if (ze.isDirectory()) {
							String destPath = FlashConfig.getGamePath(apkId)+File.separator+ze.getName();
							File filedir = new File(destPath);
							filedir.mkdirs();
							continue;
						}
	
						int count = -1;
						byte data[] = new byte[4096];
	
						InputStream is = new BufferedInputStream(
								archive.getInputStream(ze));
	
						File file = new File(FlashConfig.getGamePath(apkId)+File.separator+ze.getName());
						File parentFile = file.getParentFile();
	
						if (parentFile != null && !parentFile.exists()) {
							parentFile.mkdirs();
						}
	
						FileOutputStream fileOutput = new FileOutputStream(file);
						BufferedOutputStream dest = new BufferedOutputStream(
								fileOutput, 4096);
	
						int blocks = 0;
						while ((count = is.read(data, 0, 4096)) != -1) {
							dest.write(data, 0, count);
							blocks++;
							// Flushes after every fifth 4096-byte block, so at most 20480 bytes
							// wait in the buffer.
							if (blocks % 5 == 0)
								dest.flush();
						}
	
						dest.flush();
						dest.close();
						is.close();
	
					}
					archive.close();
					// The temporary zip is removed only on this path; after an exception it stays
					// until the next call deletes it at the start.
					File zf = new File(FlashPaths.tempZipPath);
					if (zf.exists())
						zf.delete();
	
				} catch (FileNotFoundException e) {
					e.printStackTrace();
	
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				//copy config.xml
				try {
					// Copies the config.xml asset into the game folder; any failure, including a
					// missing asset, is ignored.
					File configFile = new File(FlashConfig.getGamePath(apkId)+"/config.xml");
					InputStream in = am.open("config.xml");
					OutputStream os = new FileOutputStream(configFile);
					try {
						byte[] buf = new byte[4096];
						int len = 0;
						while((len = in.read(buf)) >= 0) {
							os.write(buf, 0, len);
						}
						os.close();
					} catch (Exception err) {
						os.close();
					}

				} catch (Exception e) {
				}
				
				// A width or height of 0 in the SWF header falls back to the device size that
				// onCreate stored in FlashConfig.
				SwfHeader swfHeader = SwfHeader.parse(FlashConfig.getGamePath(apkId)+"/flash.swf");
				int _screenWidth;
				if (swfHeader.width == 0)
					_screenWidth = FlashConfig.screenWidth;
				else
					_screenWidth = swfHeader.width;
				int _screenHeight;
				if (swfHeader.height == 0)
					_screenHeight = FlashConfig.screenHeight;
				else
					_screenHeight = swfHeader.height;
				
				//create html file
				BufferedInputStream inReader = null;
			    FileWriter out = null;
			    String html = null;
			    try {
			    	inReader = new BufferedInputStream(am.open("flash.html"));
			        int len;
			        // The buffer is sized from available(), and the loop reads into it until end
			        // of stream; the String is built from the buffer contents after the last read.
			        byte[] buf = new byte[inReader.available()];
			        while ((len=inReader.read(buf)) != -1);
			        html = new String(buf);
			    } catch (FileNotFoundException fe) {
			    } catch (IOException ioe) {
			    } finally {
			        if(inReader != null) {
			        	try {
			        		inReader.close();
			        	} catch (IOException ioe) {
			        	}
			        }
			    }
			    if(html != null && html.length() > 0){
			    	// fitToScreen returns height at index 0 and width at index 1, which go in
			    	// place of the screen_height and screen_width placeholders; replaceAll treats
			    	// these words as regular expressions, and they hold no special characters.
			    	int[] arr = FlashLayout.fitToScreen(_screenWidth, _screenHeight);
			    	html = html.replaceAll("screen_height", String.valueOf(arr[0]));
			    	html = html.replaceAll("screen_width", String.valueOf(arr[1]));
			    	html = html.replaceAll("swf_path", "flash.swf");
			    	html = html.replaceAll("flash_name", "flash.swf");
			    }
			    // Holds the wrapper at the fitted size; if the template could not be read, html is
			    // null, write throws, the catch ignores it, and the file is left empty.
			    File htmlFile = new File(FlashConfig.getGamePath(apkId)+"/flash_normal.html");
					try {
						if(htmlFile.exists()) htmlFile.delete();
						else htmlFile.createNewFile();
						out = new FileWriter(htmlFile);
						out.write(html);
						out.flush();
					} catch (Exception ioException) {
					} finally {
						if(out != null) {
							try {
								out.close();
							} catch (IOException ioe) {
							}
						}
					}
					
					
					
					inReader = null;
				    out = null;
				    html = null;
				    try {
				    	inReader = new BufferedInputStream(am.open("flash.html"));
				        int len;
				        byte[] buf = new byte[inReader.available()];
				        while ((len=inReader.read(buf)) != -1);
				        html = new String(buf);
				    } catch (FileNotFoundException fe) {
				    } catch (IOException ioe) {
				    } finally {
				        if(inReader != null) {
				        	try {
				        		inReader.close();
				        	} catch (IOException ioe) {
				        	}
				        }
				    }
				    if(html != null && html.length() > 0){
				    	int[] arr = FlashLayout.fitToScreen(_screenWidth, _screenHeight);
				    	// Divides as double, so String.valueOf adds a decimal part; e.g. a fitted
				    	// 480 becomes "320.0".
				    	html = html.replaceAll("screen_height", String.valueOf(arr[0] / 1.5));
				    	html = html.replaceAll("screen_width", String.valueOf(arr[1] / 1.5));
				    	html = html.replaceAll("swf_path", "flash.swf");
				    	html = html.replaceAll("flash_name", "flash.swf");
				    }
				    // Holds the wrapper at two thirds of the fitted size, built from a second read
				    // of the same template.
				    htmlFile = new File(FlashConfig.getGamePath(apkId)+"/flash_scaled.html");
        				try {
        					if(htmlFile.exists()) htmlFile.delete();
        					else htmlFile.createNewFile();
        					out = new FileWriter(htmlFile);
        					out.write(html);
        					out.flush();
        				} catch (Exception ioException) {
        				} finally {
        					if(out != null) {
        						try {
        							out.close();
        						} catch (IOException ioe) {
        						}
        					}
        				}
				
			}
		}
	}

	/**
	 * Copies the game identity into GameConfig with runMode 0 and then starts the matching
	 * activity. Type 4 opens FlashPlayerActivity with the apk id. Every other type first copies
	 * the quick saves, sets up the engine and raises runFromGameEntry, then opens InsAdvActivity
	 * with the type, ROM name and apk id. Every exception is swallowed, so a failure simply starts
	 * nothing.
	 */
	void launchGame() {
		try {
			GameConfig.runMode = 0;
			GameConfig.gameName = this.gameName;
			GameConfig.gameType = this.gameType;
			GameConfig.romName = this.romName;
			GameConfig.runningApkId = this.apkId;
			if (this.gameType == 4) {
				// While prepareFlashPlayer is unpacking, a call here starts no activity at all.
				if (!this.flashCopying) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setClass(context, FlashPlayerActivity.class);
					intent.putExtra("apkid", apkId);
					this.startActivity(intent);
				}
			} else {
				copyQuickSaves();
				GameEngineUtil.initEngineRes(this);
				GameEngineUtil.initGameEngine(this);
				prefsEditor.putBoolean("runFromGameEntry", true);
				prefsEditor.commit();
				// Only the types 1 and 3 paths ask for the option dialog.
				if (this.gameType == 3 || this.gameType == 1) {
					prefsEditor.putBoolean("needShowOptionDialog", true);
					prefsEditor.commit();
				}
				Intent intent = new Intent(this, InsAdvActivity.class);
				intent.putExtra("pkgtype", gameType);
				intent.putExtra("romname", romName);
				intent.putExtra("apkid", apkId);
				this.startActivity(intent);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Builds the ROM zip in the shared ROM directory, not the per-game one, from
	 * GameConfig.romPartCount asset parts joined in order. Next it copies config.xml once per app
	 * version, then unpacks core1.zip into the files directory unless libMAME4all.so is already
	 * there. "enginever_mame" is written only when that extraction has just finished.
	 */
	final void installMameEngine() {
        try {
            int len;

            GameConfig.ensureDir(GameConfig.getRomDir());
            GameConfig.ensureDir(GameConfig.getGameDir(apkId));
            String sourceRomFile = GameConfig.getRomDir()+romName+".zip";
            File romZipFile = new File(sourceRomFile);
            
            // A zero-length ROM counts as absent, so an earlier run that created the file but
            // wrote nothing is redone.
            if (romZipFile.exists() && romZipFile.length()==0){
            	romZipFile.delete();
            }

            if (!romZipFile.exists())
            {
	            OutputStream result = new FileOutputStream(romZipFile);
	            for(int i=0;i<GameConfig.romPartCount;i++)
	            {
				    try
				    {
					    // The name is "gamerom0" plus the index, e.g. index 0 gives "gamerom00",
					    // while index 12 would give "gamerom012".
					    InputStream in = getResources().getAssets().open("gamerom0"+i);
					    byte[] buf = new byte[4096];
				        while((len = in.read(buf)) >= 0) {
				            result.write(buf, 0, len);
				        }
				        in.close();
				    }
				    catch(Exception eee)
				    {
			            result.close();
			            // a failed copy, unlike a missing part, leaves no rom
			            if (!(eee instanceof FileNotFoundException))
			            	romZipFile.delete();
			            break;
				    }
	            }
	            result.close();
            }
        } catch (Exception e) {
        	Toast.makeText(this, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG).show();
        }
        try {
        	// The flag key includes the versionCode, e.g. "init_7", so config.xml is recopied once
        	// after each app update and at any time the file is missing.
        	int currentVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            File config = new File(GameConfig.getGameDir(apkId)+"config.xml");
        	if ( !config.exists() || !appCenterPrefs.getBoolean("init_"+currentVersionCode, false))
	        {
        		if ( config.exists() )
        		{
        			config.delete();
        		}
	        	InputStream in = getAssets().open("config.xml");
				OutputStream os = new FileOutputStream(config);
				try {
					byte[] buf = new byte[4096];
					int len = 0;
					while((len = in.read(buf)) >= 0) {
						os.write(buf, 0, len);
					}
					os.close();
				} catch (Exception err) {
					os.close();
					// The init flag below is still set after this delete; the copy is retried next
					// time because the existence test above then fails.
					config.delete();
				}
	        	prefsEditor.putBoolean("init_"+currentVersionCode, true);
	        	prefsEditor.commit();
	        }	
        	}
        catch(Exception ee){}
        try {
            String engineFile = "/data/data/" +
                            getPackageName() +
                            "/files/"+"libMAME4all.so";
            File jniLib = new File(engineFile);
            // An existing library skips extraction and returns before the engine version is
            // written.
            if (jniLib.exists())
                    return;
            InputStream zis = getAssets().open("core1.zip");
            ZipInputStream zipis = new ZipInputStream(
                            new BufferedInputStream(zis));
            ZipEntry entry;
            int count;
            byte[] buf = new byte[4096];
            String targetPath = "/data/data/" +
                            getPackageName() + "/files";
            // Entries go straight under the files directory by their stored names; directory
            // entries are created so nested files have a parent.
            while ((entry = zipis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                	new File(targetPath + File.separator + entry.getName()).mkdirs();
                    continue;
                }
                String entryName = targetPath + File.separator + entry.getName();
                FileOutputStream entryStream = new FileOutputStream(entryName);
                BufferedOutputStream bufferedStream = new BufferedOutputStream(entryStream, 4096);
                while ((count = zipis.read(buf, 0, 4096)) != -1) {
                	bufferedStream.write(buf, 0, count);
                }
                bufferedStream.flush();
                bufferedStream.close();
            }
            zipis.close();
        } catch (Exception e) {
        	Toast.makeText(this, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }
        prefsEditor.putInt("enginever_mame", 1);
        prefsEditor.commit();
	}
	
	/**
	 * Follows the same three stages as installMameEngine, but copies a single romName.zip asset
	 * into the game folder and unpacks core3.zip up to libsnes.so. A failed ROM copy shows the
	 * toast and returns before the config and core stages.
	 */
	final void installSnesEngine() {
        try {
            GameConfig.ensureDir(GameConfig.getGameDir(apkId));

            String targetPath = GameConfig.getGameDir(apkId)+romName+".zip";
            File fTarget = new File(targetPath);

            if (fTarget.exists() && fTarget.length()==0){
            	fTarget.delete();
            }
            
            if (!fTarget.exists())
            {
            	InputStream isRom = getAssets().open(romName+".zip");
	            OutputStream osRom = new FileOutputStream(fTarget);
	            try {
					byte[] buf = new byte[4096];
					int len = 0;
					while((len = isRom.read(buf)) >= 0) {
						osRom.write(buf, 0, len);
					}
					osRom.close();
					isRom.close();
				} catch (Exception err) {
					osRom.close();
					// The partial ROM is deleted so the existence check on the next call retries
					// the copy.
					fTarget.delete();
		        	Toast.makeText(this, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG).show();
					return;
				}
            }
        } catch (IOException e) {
        	Toast.makeText(this, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG).show();
            return;
        }
        try {
        	int currentVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            File config = new File(GameConfig.getGameDir(apkId)+"config.xml");
        	if ( !config.exists() || !appCenterPrefs.getBoolean("init_"+currentVersionCode, false))
	        {
        		if ( config.exists() )
        		{
        			config.delete();
        		}
	        	InputStream in = getAssets().open("config.xml");
				OutputStream os = new FileOutputStream(config);
				try {
					byte[] buf = new byte[4096];
					int len = 0;
					while((len = in.read(buf)) >= 0) {
						os.write(buf, 0, len);
					}
					os.close();
				} catch (Exception err) {
					os.close();
					config.delete();
				}
	        	prefsEditor.putBoolean("init_"+currentVersionCode, true);
	        	prefsEditor.commit();
	        }	
        	}
        catch(Exception ee){}
        
        try {
            String engineFile = "/data/data/" +
                            getPackageName() +
                            "/files/"+"libsnes.so";
            File jniLib = new File(engineFile);
            // As in the other installers, an existing library ends the method before
            // "enginever_snes" is written.
            if (jniLib.exists())
                    return;
            InputStream zis = getAssets().open("core3.zip");
            ZipInputStream zipis = new ZipInputStream(
                            new BufferedInputStream(zis));
            ZipEntry entry;
            int count;
            byte[] buf = new byte[4096];
            String targetPath = "/data/data/" +
                            getPackageName() + "/files";
            while ((entry = zipis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                	new File(targetPath + File.separator + entry.getName()).mkdirs();
                    continue;
                }
                String entryName = targetPath + File.separator + entry.getName();
                FileOutputStream entryStream = new FileOutputStream(entryName);
                BufferedOutputStream bufferedStream = new BufferedOutputStream(entryStream, 4096);
                while ((count = zipis.read(buf, 0, 4096)) != -1) {
                	bufferedStream.write(buf, 0, count);
                }
                bufferedStream.flush();
                bufferedStream.close();
            }
            zipis.close();
        } catch (Exception e) {
        	Toast.makeText(this, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }
        prefsEditor.putInt("enginever_snes", 1);
        prefsEditor.commit();
	}

	/**
	 * Runs while the stored "engineJarVersionCode" is 2 or less; since it stores 2 at the end, the
	 * test passes again on later calls. A present jar is kept only when the stored "enginejarmd5"
	 * string matches the constant. The string is compared with the constant, and the file's bytes
	 * are not hashed here.
	 */
	void copyEngineJar() {
		int engineJarVersion = appCenterPrefs.getInt("engineJarVersionCode", 0);
		if (engineJarVersion <= 2) {
			String jarPath = "/data/data/" +
                    getPackageName() +
                    "/files/"+"engine.jar";
			File jarFile = new File(jarPath);
			if (jarFile.exists()) {
				if (appCenterPrefs.getString("enginejarmd5", "").equalsIgnoreCase("5cca955c993730e657d83fe0d7d1692a")) {
					return;
				}
				// An existing jar without the matching marker is removed and copied again from the
				// assets.
				jarFile.delete();
			}
			try {
				if (!jarFile.exists()) {
					InputStream in = getAssets().open("engine.jar");
					OutputStream os = new FileOutputStream(jarFile);
					try {
						byte[] buf = new byte[4096];
						int len = 0;
						while((len = in.read(buf)) >= 0) {
							os.write(buf, 0, len);
						}
						os.close();
						in.close();
					} catch (Exception err) {
						os.close();
						// Returning here skips both preference writes, so the next call finds no
						// marker, deletes the partial jar and copies it again.
						return;
					}
				}
				prefsEditor.putString("enginejarmd5", "5cca955c993730e657d83fe0d7d1692a");
				prefsEditor.commit();
			} catch (Exception e) {
			}
			// Written even when opening the asset failed and the catch above swallowed it.
			prefsEditor.putInt("engineJarVersionCode", 2);
			prefsEditor.commit();
		}
	}

	/**
	 * Same flow as installSnesEngine, for the type 5 path: romName.zip into the game folder,
	 * config.xml once per version, then core5.zip unpacked unless libgens.so exists, ending with
	 * "enginever_md".
	 */
	final void installGenesisEngine() {
        try {
            GameConfig.ensureDir(GameConfig.getGameDir(apkId));

            String targetPath = GameConfig.getGameDir(apkId)+romName+".zip";
            File fTarget = new File(targetPath);

            if (fTarget.exists() && fTarget.length()==0){
            	fTarget.delete();
            }
            
            if (!fTarget.exists())
            {
            	InputStream isRom = getAssets().open(romName+".zip");
	            OutputStream osRom = new FileOutputStream(fTarget);
	            try {
					byte[] buf = new byte[4096];
					int len = 0;
					while((len = isRom.read(buf)) >= 0) {
						osRom.write(buf, 0, len);
					}
					osRom.close();
					isRom.close();
				} catch (Exception err) {
					osRom.close();
					fTarget.delete();
		        	Toast.makeText(this, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG).show();
					return;
				}
            }
        } catch (IOException e) {
        	Toast.makeText(this, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG).show();
            return;
        }
        try {
        	int currentVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            File config = new File(GameConfig.getGameDir(apkId)+"config.xml");
        	if ( !config.exists() || !appCenterPrefs.getBoolean("init_"+currentVersionCode, false))
	        {
        		if ( config.exists() )
        		{
        			config.delete();
        		}
	        	InputStream in = getAssets().open("config.xml");
				OutputStream os = new FileOutputStream(config);
				try {
					byte[] buf = new byte[4096];
					int len = 0;
					while((len = in.read(buf)) >= 0) {
						os.write(buf, 0, len);
					}
					os.close();
				} catch (Exception err) {
					os.close();
					config.delete();
				}
	        	prefsEditor.putBoolean("init_"+currentVersionCode, true);
	        	prefsEditor.commit();
	        }	
        	}
        catch(Exception ee){}
        
        try {
            String engineFile = "/data/data/" +
                            getPackageName() +
                            "/files/"+"libgens.so";
            File jniLib = new File(engineFile);
            if (jniLib.exists())
                    return;
            InputStream zis = getAssets().open("core5.zip");
            ZipInputStream zipis = new ZipInputStream(
                            new BufferedInputStream(zis));
            ZipEntry entry;
            int count;
            byte[] buf = new byte[4096];
            String targetPath = "/data/data/" +
                            getPackageName() + "/files";
            while ((entry = zipis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                	new File(targetPath + File.separator + entry.getName()).mkdirs();
                    continue;
                }
                String entryName = targetPath + File.separator + entry.getName();
                FileOutputStream entryStream = new FileOutputStream(entryName);
                BufferedOutputStream bufferedStream = new BufferedOutputStream(entryStream, 4096);
                while ((count = zipis.read(buf, 0, 4096)) != -1) {
                	bufferedStream.write(buf, 0, count);
                }
                bufferedStream.flush();
                bufferedStream.close();
            }
            zipis.close();
        } catch (Exception e) {
        	Toast.makeText(this, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }
        prefsEditor.putInt("enginever_md", 1);
        prefsEditor.commit();
	}

	/**
	 * Copies the app's own lib/libzzcs.so into files/libzzcsengine.so the first time only; an
	 * existing target is left untouched, and every error is ignored.
	 */
	void copyEngineLib() {
		String enginePath = "/data/data/" +
                getPackageName() +
                "/files/"+"libzzcsengine.so";
		File engineFile = new File(enginePath);
		try {
			if (!engineFile.exists()) {
				String libPath = "/data/data/" + getPackageName() + "/lib/libzzcs.so";
				InputStream in = new FileInputStream(new File(libPath));
				OutputStream os = new FileOutputStream(engineFile);
				try {
					byte[] buf = new byte[4096];
					int len = 0;
					while((len = in.read(buf)) >= 0) {
						os.write(buf, 0, len);
					}
					os.close();
					in.close();
				} catch (Exception err) {
					os.close();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Pull-parses the bundled config.xml and reads the first attribute, index 0, of each
	 * recognised tag whatever its name. Each value is mirrored into the static GameConfig field.
	 * Unknown tags are ignored; a non-numeric GameType or ControllerType throws, the catch ends
	 * parsing, and later tags stay unread. runCount must already be incremented, which onCreate
	 * does first.
	 */
	private void parseConfig () {
		try {
			InputStream in = getAssets().open("config.xml");
			XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
			XmlPullParser pullParser = pullFactory.newPullParser();
			pullParser.setInput(in, "UTF-8");
			int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {  
                switch (eventType) {  
                    case XmlPullParser.START_DOCUMENT:  
                        // beginingdocument do nothing 
                        break;  
                    case XmlPullParser.START_TAG:  
                        String tag = pullParser.getName();
                        if ( tag.equals("GameType") ) {
                        	this.gameType = Integer.parseInt(pullParser.getAttributeValue(0));
                        	GameConfig.gameType = this.gameType;
                        } else if ( tag.equals("RomName") ) {
                        	this.romName = pullParser.getAttributeValue(0);
                        	GameConfig.romName = this.romName;
                        } else if ( tag.equals("ControllerType") ) {
                        	this.controllerType = Integer.parseInt(pullParser.getAttributeValue(0));
                        	GameConfig.controllerType = this.controllerType;
                        } else if ( tag.equals("ApkId") ) {
                        	this.apkId = pullParser.getAttributeValue(0);
                        	GameConfig.apkId = this.apkId;
                        } else if ( tag.equals("GameName")) {
                        	this.gameName = pullParser.getAttributeValue(0);
                        	GameConfig.gameName = this.gameName;
                        } else if ( tag.equals("DpadOption")) {
                        	// The dpad option from config.xml is written only on the first run;
                        	// later runs leave the stored "dpad_options" preference as it is.
                        	if ( this.runCount == 1) {
    					        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                        		GameConfig.dpadOption = pullParser.getAttributeValue(0);
    					        editor.putString("dpad_options", GameConfig.dpadOption);
    					        editor.commit();
                        	}
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // endingdocument do nothing
                        break;
                    default:
                        break;
                }
                eventType = pullParser.next();
            }
            in.close();
		} catch (Exception e) {
		}
	}

	/**
	 * The labelled block lets each "break install" jump straight to copyIcon, so the icon is
	 * copied whatever branch runs or fails. Type 2 is handled inline, types 1, 3 and 5 go to their
	 * installers, and type 4 depends on whether the player package is installed.
	 */
	void installResources() {
		install: {
			if (this.gameType == 2) {
		        try {
		            GameConfig.ensureDir(GameConfig.getGameDir(apkId));

		            String targetPath = GameConfig.getGameDir(apkId)+romName+".nes";
		            File fTarget = new File(targetPath);

		            if (fTarget.exists() && fTarget.length()==0){
		            	fTarget.delete();
		            }
		            
		            if (!fTarget.exists())
		            {
		            	InputStream isRom = getAssets().open(romName+".nes");
			            OutputStream osRom = new FileOutputStream(fTarget);
			            try {
							byte[] buf = new byte[4096];
							int len = 0;
							while((len = isRom.read(buf)) >= 0) {
								osRom.write(buf, 0, len);
							}
							osRom.close();
							isRom.close();
						} catch (Exception err) {
							osRom.close();
							fTarget.delete();
							break install;
						}
		            }
		        } catch (IOException e) {
		            break install;
		        }
		        try {
		        	int currentVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		            File config = new File(GameConfig.getGameDir(apkId)+"config.xml");
		        	// Same test as in the other installers with the two checks swapped; either
		        	// condition forces a fresh copy.
		        	if ( !appCenterPrefs.getBoolean("init_"+currentVersionCode, false) || !config.exists())
			        {
		        		if ( config.exists() )
		        		{
		        			config.delete();
		        		}
			        	InputStream in = getAssets().open("config.xml");
						OutputStream os = new FileOutputStream(config);
						try {
							byte[] buf = new byte[4096];
							int len = 0;
							while((len = in.read(buf)) >= 0) {
								os.write(buf, 0, len);
							}
							os.close();
						} catch (Exception err) {
							os.close();
							config.delete();
						}
			        	prefsEditor.putBoolean("init_"+currentVersionCode, true);
			        	prefsEditor.commit();
			        }	
		        	}
		        catch(Exception ee){}
		        
		        try {
		            String engineFile = "/data/data/" +
		                            getPackageName() +
		                            "/files/"+"libnes.so";
		            File jniLib = new File(engineFile);
		            // Leaving the block here skips the "enginever_nes" write, as the other
		            // installers do.
		            if (jniLib.exists())
		                    break install;
		            InputStream zis = getAssets().open("core2.zip");
		            ZipInputStream zipis = new ZipInputStream(
		                            new BufferedInputStream(zis));
		            ZipEntry entry;
		            int count;
		            byte[] buf = new byte[4096];
		            String targetPath = "/data/data/" +
		                            getPackageName() + "/files";
		            while ((entry = zipis.getNextEntry()) != null) {
		                if (entry.isDirectory()) {
		                	new File(targetPath + File.separator + entry.getName()).mkdirs();
		                    continue;
		                }
		                String entryName = targetPath + File.separator + entry.getName();
		                FileOutputStream entryStream = new FileOutputStream(entryName);
		                BufferedOutputStream bufferedStream = new BufferedOutputStream(entryStream, 4096);
		                while ((count = zipis.read(buf, 0, 4096)) != -1) {
		                	bufferedStream.write(buf, 0, count);
		                }
		                bufferedStream.flush();
		                bufferedStream.close();
		            }
		            zipis.close();
		        } catch (Exception e) {
		        	Toast.makeText(this, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG).show();
		            e.printStackTrace();
		            break install;
		        }
		        prefsEditor.putInt("enginever_nes", 1);
		        prefsEditor.commit();
			} else if (this.gameType == 1) {
				installMameEngine();
			} else if (this.gameType == 3) {
				installSnesEngine();
			} else if (this.gameType == 4) {
				try {
					// getPackageInfo throws for a package that is not installed; the empty catch
					// then leaves flashInstalled false.
					if (getPackageManager().getPackageInfo("com.adobe.flashplayer", 0) != null) {
						this.flashInstalled = true;
					}
				} catch (Exception e) {}
				if (this.flashInstalled) {
					// flashCopying brackets the unpack so launchGame will not start the player
					// while files are being written.
					this.flashCopying = true;
					prepareFlashPlayer();
					this.flashCopying = false;
				} else {
					// Without the player, the install screen is opened and this activity finishes;
					// copyIcon below still runs before the method returns.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setClass(this, InstallFlashActivity.class);
					this.startActivity(intent);
					finish();
				}
			} else if (this.gameType == 5) {
				installGenesisEngine();
			}
		}
		GameEngineUtil.copyIcon(context);
	}
	
	/**
	 * Copies quick.sv from the assets once and sets GameConfig.quickSaveReady when the file
	 * already exists or the copy succeeds. A missing asset throws, and the flag stays unset. Type
	 * 3 also copies quick_second.sv, which does not affect the flag.
	 */
	final void copyQuickSaves() {
		String saveFile = "/data/data/" +
                getPackageName() +
                "/files/"+"quick.sv";
		File quickSaveFile = new File(saveFile);
		try {
			if ( !quickSaveFile.exists()) {
				InputStream in = getAssets().open("quick.sv");
				OutputStream os = new FileOutputStream(quickSaveFile);
				try {
					byte[] buf = new byte[4096];
					int len = 0;
					while((len = in.read(buf)) >= 0) {
						os.write(buf, 0, len);
					}
					os.close();
					in.close();
				} catch (Exception err) {
					os.close();
					return;
				}
			}
			
			GameConfig.quickSaveReady = true;
		} catch (Exception e) {
		}
		
		if ( gameType == 3) {
			saveFile = "/data/data/" +
                    getPackageName() +
                    "/files/"+"quick_second.sv";
			quickSaveFile = new File(saveFile);
			try {
				if ( !quickSaveFile.exists()) {
					InputStream in = getAssets().open("quick_second.sv");
					OutputStream os = new FileOutputStream(quickSaveFile);
					try {
						byte[] buf = new byte[4096];
						int len = 0;
						while((len = in.read(buf)) >= 0) {
							os.write(buf, 0, len);
						}
						os.close();
						in.close();
					} catch (Exception err) {
						os.close();
					}
				}
			} catch (Exception e) {
			}			
		}
	}
	
	/**
	 * For each folder, a plain file with the folder's name is deleted and replaced by a directory.
	 * mkdir creates a single level, so the base path has to come before its subfolders, and the
	 * game path last depends on its parent already existing.
	 */
	private void createDirectories() {

		File folder = new File(FlashPaths.basePath);
		if (folder.exists()) {
			if (!folder.isDirectory()) {
				folder.delete();
				folder.mkdir();
			}
		} else
			folder.mkdir();

		folder = new File(FlashPaths.basePath + "/flash");
		if (folder.exists()) {
			if (!folder.isDirectory()) {
				folder.delete();
				folder.mkdir();
			}
		} else
			folder.mkdir();
		
		folder = new File(FlashPaths.basePath + "/roms");
		if (folder.exists()) {
			if (!folder.isDirectory()) {
				folder.delete();
				folder.mkdir();
			}
		} else
			folder.mkdir();
		
		folder = new File(FlashPaths.basePath + "/suggests");
		if (folder.exists()) {
			if (!folder.isDirectory()) {
				folder.delete();
				folder.mkdir();
			}
		} else
			folder.mkdir();
		
		// The private files directory is where every engine core, jar and quick save in this
		// activity is written.
		String path = "/data/data/" + getPackageName() + "/files";
		folder = new File(path);
        if (folder.exists()) {
            if (!folder.isDirectory()) {
            	folder.delete();
            	folder.mkdir();
            	try {
					openFileOutput(path, MODE_WORLD_WRITEABLE | MODE_WORLD_READABLE);
            	}
            	catch(Exception e)
            	{
            	}
            }
        }
        else
        {
        	folder.mkdir();
        }
        
        folder = new File (FlashConfig.getGamePath(apkId));
		if (folder.exists()) {
			if (!folder.isDirectory()) {
				folder.delete();
				folder.mkdir();
			}
		} else
			folder.mkdir();
	}

    /**
     * Called from onCreate when the config was not ready, and on later retries. A non-empty
     * enterHappyBayThroughLink marks the config as arrived: the app-center decision is recomputed
     * and configLoaded is set. Otherwise, unless configLoaded is already set, a DelayedConfigTask
     * is posted one second later. For example, "on" with runCount 3 and limit 5 gives false,
     * unless the install date falls inside the window.
     */
    public final void onConfigLoaded() {
        try {
            this.loadConfig();
        } catch (Exception e) {
        }
        if (this.configControllerType != -1) {
            this.controllerType = this.configControllerType;
            GameConfig.controllerType = this.configControllerType;
        }
        if (this.enterHappyBayThroughLink.length() > 0) {
            if (this.enterHappyBayThroughLink.equals("on") && this.runCount >= this.happyBayRunCountLimit)
                this.enterHappyBayNow = true;
            else
                this.enterHappyBayNow = false;
            
            // The window is exclusive at both ends, and a before-date of 0 turns it off. With the
            // after-date at its fallback 0, any recorded install date below the before-date
            // qualifies.
            if (this.appCenterBeforeDate != 0 && this.installDate < this.appCenterBeforeDate && this.installDate > this.appCenterAfterDate)
            	this.enterHappyBayNow = true;
            
            if (this.openMoreGameList != null && this.openMoreGameList.equals("off"))
                this.showMoreGames = false;
            
        	if (enterHappyBayNow)
        	{
        		GameConfig.appCenterEnabled = true;
        	}
        	
        	// openHappyBayOnStart is raised only if the app center was not marked as launched by
        	// an earlier run.
        	if ( enterHappyBayNow && !this.happyBayLaunched)
        	{
        		this.openHappyBayOnStart = true;
        	}
        	
	        this.configLoaded = true;
        } else if (!this.configLoaded) {
        	handler.postDelayed(new DelayedConfigTask(this), 1000);
        }
    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Starts true, so the BACK key-up path returns true, telling the dispatcher the event was
		// handled.
		boolean quit = true;

		//is the last KeyEvent for this key.
		if (event.getAction() == KeyEvent.ACTION_UP)
		{
			switch (event.getKeyCode())
			{
			// Showing the dialog instead of passing the up event to super keeps the default back
			// behaviour from running; QuitYesListener and QuitNoListener receive the dialog and
			// decide what happens next.
			case KeyEvent.KEYCODE_BACK:
	        	AlertDialog ad = new AlertDialog.Builder(this).create();
	        	ad.setMessage("Are you sure to quit?");
	        	ad.setButton(getText(R.string.btn_yes), new QuitYesListener(this, ad));
	        	ad.setButton2(getText(R.string.btn_no), new QuitNoListener(this, ad));
	        	ad.show();
				break;
			default:
				quit = super.dispatchKeyEvent(event);
				break;
			}
		}
		else
		{
			quit = super.dispatchKeyEvent(event);
		}
		
		return quit;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_entry_2);
		
        context = this;
    	// Missing or unwritable external storage shows a dialog and returns at once, so the
    	// preferences, config and resource task are never set up.
    	boolean sdCardExist = true;
    	{
			File sdFile = new File(externalStoragePath);
	        if(!sdFile.exists() || !sdFile.canWrite()) {
	        	sdCardExist = false;
	        }
    	}
    	if (!sdCardExist) {
        	AlertDialog ad = new AlertDialog.Builder(this).create();
            ad.setIcon(android.R.drawable.ic_dialog_alert);
            ad.setTitle(getText(R.string.remote_in_noSD_title));
            ad.setMessage(getText(R.string.remote_in_noSD));
            ad.setButton(getText(R.string.btn_ok), new NoSdCardListener(this));
            ad.show();
    		return;
    	}
    	
		appCenterPrefs = this.getSharedPreferences("appcenter_prefs", Context.MODE_PRIVATE);
        prefsEditor = this.appCenterPrefs.edit();
        
        AppUtils.setContext(this);
        AppUtils.zzcsOnAppStart(this);
        AppCenterConfig.init(this);
        AppCenterConfig.updateConfig(this);

        // The run count is incremented and committed before parseConfig, whose DpadOption handling
        // tests for the first run.
        runCount = this.appCenterPrefs.getInt("runcount", 0);
		++runCount;
		prefsEditor.putInt("runcount", runCount);
		prefsEditor.commit();
		
		parseConfig ();

        // Runs after parseConfig because the game path it creates comes from apkId.
        createDirectories();
        loadConfig();
        
        long lastruntime = System.currentTimeMillis();
        prefsEditor.putLong("lastruntime", lastruntime);
        prefsEditor.commit();

        // Posted to the main thread's queue, so StartupRunnable runs after onCreate has returned.
        new Handler().post(new StartupRunnable(this));
        
        if (this.runCount == 1 )
        	saveCpuFreq ();

        DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        // These sizes are the fallback prepareFlashPlayer uses when the SWF header reports zero.
        FlashConfig.screenHeight = dm.heightPixels;
        FlashConfig.screenWidth  = dm.widthPixels;
        
        if ( this.configControllerType != -1)
        {
        	this.controllerType = this.configControllerType;
        	GameConfig.controllerType = this.configControllerType;
        }

        if (this.runCount == 1) {
            Calendar cal = Calendar.getInstance();
            Integer year = cal.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, hence the +1, and both month and day are
            // zero-padded to two digits, so year, month and day join into one sortable integer.
            Integer month = cal.get(Calendar.MONTH);
            String date = String.format("%02d", cal.get(Calendar.DATE));
            month = month + 1;
            String monthStr = String.format("%02d", month);
            String fullStr = year.toString() + monthStr + date;
            int installDate = Integer.parseInt(fullStr);

            prefsEditor.putInt("installdate", installDate);
            prefsEditor.commit();
        }
        // Read back on every run; on the first run this is the value just committed.
        installDate = appCenterPrefs.getInt("installdate", 0);
		
		boolean configReady = false;
		// The config counts as ready only when both the link switch and moreLink are non-empty;
		// otherwise onConfigLoaded runs now and either completes or starts the one-second retries.
		if ( this.enterHappyBayThroughLink.length() != 0 && 
				this.moreLink.length() != 0 ) {
		    	configReady = true;
        	}
        if (this.moreLink.length() == 0)
        	this.moreLink = "";
        if (this.enterHappyBayThroughLink.equals("on") && this.runCount >= this.happyBayRunCountLimit)
        	this.enterHappyBayNow = true;
        else
        	this.enterHappyBayNow = false;
        
        if (this.appCenterBeforeDate != 0 && this.installDate < this.appCenterBeforeDate && this.installDate > this.appCenterAfterDate)
        	this.enterHappyBayNow = true;
        
        if (this.openMoreGameList != null && this.openMoreGameList.equals("off"))
            this.showMoreGames = false;
        
	    this.happyBayLaunched = appCenterPrefs.getBoolean("HappyBayLaunchedAlready", false);
	    if ( !configReady )
	    	onConfigLoaded();
	    
    	// appCenterEnabled is only ever switched on here, never cleared, so a previous launch keeps
    	// it enabled.
    	if (this.enterHappyBayNow || this.happyBayLaunched)
    	{
    		GameConfig.appCenterEnabled = true;
    	}
    	

        gameFrame = findViewById(R.id.gameentry_frame);

        // The bar runs from 0 to 100 and must be assigned before the task below starts.
        progressBar = (ProgressBar) findViewById(R.id.init_progress);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        // The task is given this activity twice, plus a ResourceProgressListener bound to it.
        LoadResourcesTask loadResourcesTask = new LoadResourcesTask(this, this , new ResourceProgressListener(this));
        loadResourcesTask.execute();

	}

	@Override
    public void onDestroy(){
        // Setting configLoaded stops onConfigLoaded from posting any more retries after the
        // activity is gone, and destroyed records the same state for other code.
        this.configLoaded = true;
        this.destroyed = true;
        super.onDestroy();
	}
}
