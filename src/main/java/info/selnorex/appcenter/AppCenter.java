/*
 * Runs the app center's start screen and the network, file and parsing steps that fill it.
 * onCreate records launch flags in preferences, creates a wake lock, starts and binds a download
 * service, and shows a splash with a progress bar scaled to 3000. The static helpers each take the
 * activity and write into its fields (appList, extraList, the latest-version fields, progressBar,
 * preferences), holding the shared wake lock while they do network or parsing work. Helpers that
 * touch prefs or progressBar depend on onCreate having reached those assignments, which the
 * RemoteInTab early return and the no-network dialog path skip.
 */
package info.selnorex.appcenter;

import info.miraren.StartupRunnable;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.agames.ns.dale.R;

import com.online.config.AppCenterConfig;
import com.eabmobile.flash.FlashConfig;

import info.miraren.GameConfig;
import info.selnorex.engineinterface.GameEngineUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class AppCenter extends Activity {
	/**
	 * Resolved against the library loaded in the static block; onCreate calls it once, after
	 * AppUtils.setContext and before AppInitializer.init.
	 */
	private native void zzcsOnAppStart();


	/**
	 * Returns true only when a connection looks usable and no exit has been requested. An
	 * available active network counts first; failing that, a Wi-Fi connection whose network id is
	 * not -1 counts. Any exception while querying leaves the result false.
	 */
	public boolean hasNetwork()
	{
		ConnectivityManager connManager;
		connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager wifi;
		wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		boolean hasInternet = false;
		try
		{	
			NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
			if(activeInfo!=null && activeInfo.isAvailable())
				hasInternet = true;
			else
				hasInternet=false;

			// also check wifi network is ready
			if( hasInternet==false ){
				WifiInfo wifiInfo = wifi.getConnectionInfo();
				if( wifiInfo!=null && wifiInfo.getNetworkId()!=-1 )
					hasInternet=true;
			}
		}
		catch(Exception e)
		{
		}
		// Once requestExit has set exitRequested, this reports no network even when connected, so
		// callers such as loadRepositoryData skip their per-repository fetches.
		if( hasInternet==false || exitRequested )
			return false;

		return true;
	}
	
	/**
	 * Set by fetchLatestVersionInfo; it becomes true only when all four version fields were read
	 * from the server JSON.
	 */
	boolean latestVersionFound = false;




	// load engine file 
	final boolean downloadEngine(  String engineMD5)
    {
		// Downloads engine.jar from GameConfig.engineBaseUrl into a .tmp file in the app's files
		// directory. The real engine.jar is replaced only when the temp file's MD5 equals
		// engineMD5, and only then is true returned; a mismatch or any exception returns false.
		// The wake lock is held for the whole transfer and released in finally.
		boolean downloadRet = false;
		BufferedInputStream bis = null;
		BufferedOutputStream out = null;
		try{
			wakeLock.acquire();
			GameConfig.ensureDir("/data/data/" + getPackageName() + "/files");
			// Writing to a separate .tmp name keeps any existing engine.jar untouched until the
			// checksum has passed.
			String filePathDest = "/data/data/" + getPackageName() + "/files/engine.jar" + ".tmp";
			String engineDownloadUrl = GameConfig.engineBaseUrl + "engine.jar";				


			bis  =new BufferedInputStream(new java.net.URL(engineDownloadUrl).openStream());
			File cachedFile = new File(filePathDest);
			if( cachedFile.exists() ) 
				cachedFile.delete();

			cachedFile.createNewFile();			
			FileOutputStream fos = new FileOutputStream(filePathDest);   
			out = new BufferedOutputStream ( fos, 8096 );  
			int length = 0;
			byte[] buffer = new byte[8096];
			// read returns -1 at end of stream; each chunk of up to 8096 bytes is written exactly
			// as read.
			length = bis.read(buffer, 0, buffer.length);
			while(length != -1) {   
				out.write(buffer, 0, length);   
				length = bis.read(buffer, 0, buffer.length);
			}     

			out.close();
			bis.close();
			fos.close();		
			
			//check md5
			File destFile = new File ( filePathDest );
			Md5Handler md5Handler = new Md5Handler();		
			// The comparison ignores case, so the digest string matches whether the server sends
			// upper or lower case letters.
			if( md5Handler.md5Calc( destFile ).equalsIgnoreCase( engineMD5 )  )
			{					
				//rename to
				String toFileName = "/data/data/" + getPackageName() + "/files/engine.jar";
				File toFile = new File( toFileName );
				// The old engine.jar is removed first so the rename does not collide with an
				// existing file.
				if( toFile.exists() ) 
					toFile.delete();
				destFile.renameTo( new File ( toFileName ) );
				downloadRet = true;
			}

		}catch(Exception e )
		{			
		}finally{
			wakeLock.release();
			try{
				if( out != null ) out.close();
				if( bis != null ) bis.close();
			}catch( IOException e ){
			}
		}
	
       return downloadRet;
    }


	/**
	 * Fetches latest_version.xml once and keeps the parsed Document in cachedDocument, so the
	 * three lookups in updateEngineJar cost one request. It returns the trimmed text of the first
	 * element with the given tag name, or "0" when no such element exists. A null stream returns
	 * "0" without caching anything, so the next call tries the request again.
	 */
	final String getVersionValue( String name )throws IOException, ParserConfigurationException, SAXException{

			Document doc;
            if( cachedDocument==null ){
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder  db = dbf.newDocumentBuilder();
            // The millisecond timestamp makes every request URL unique, so intermediate HTTP
            // caches cannot serve an older copy.
            URL url = new URL("http://appcenter.example/latest_version.xml?"+System.currentTimeMillis());
			URLConnection urlConnection = url.openConnection();
			AppUtils.setHttpHeader( this, urlConnection );
			// Only the connect timeout is bounded, at 10 seconds; reading the body has no timeout
			// here.
			urlConnection.setConnectTimeout(10000);
			InputStream is = urlConnection.getInputStream();			
			if( is==null )
			    return "0";
            try{
                doc = db.parse(new InputSource(is));
            }finally{
                is.close();
            }
            // normalize merges adjacent text nodes, so getFirstChild below returns the whole text
            // rather than a fragment.
            doc.getDocumentElement().normalize();
            cachedDocument = doc;
            }else
            {
            doc = cachedDocument;
            }


			NodeList nl  = doc.getElementsByTagName(name);
			Node  cn ;
			String str="0";
			if( nl.getLength()>0 )
			{
				cn = nl.item(0);
				// For example, <engineJarVersionCode> 12 </engineJarVersionCode> yields "12".
				str = cn.getFirstChild().getNodeValue().trim();
			}

			return str;

	}

	// parse the app list from an xml string
	static void loadAppListFromString( AppCenter center, String xml )
	{
		// SAX-parses the XML string with an AppListParser and replaces appList and extraList with
		// its results. On a parse failure the stack trace is printed and both lists keep their
		// previous values.
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try{
			center.wakeLock.acquire();
			XMLReader xr = spf.newSAXParser().getXMLReader();
			AppListParser parser = new AppListParser();
			xr.setContentHandler( parser );
			InputSource is = new InputSource();
			is.setCharacterStream( new StringReader( xml ) );
			xr.parse( is );
			center.appList = parser.getAppList();
			center.extraList = parser.getExtraList();
		}catch( IOException | SAXException | ParserConfigurationException e ){
			e.printStackTrace();
		}finally{
			center.wakeLock.release();
		}
	}

	/**
	 * Copies srcUrl to serverFilePath in 1 KB chunks under the wake lock, deleting any older copy
	 * first. On any failure it builds and shows an error dialog whose button uses
	 * DownloadErrorListener.
	 */
	static void downloadServerFile( AppCenter center, String srcUrl )
	{
		BufferedInputStream bis = null;
		BufferedOutputStream out = null;
		try{
			center.wakeLock.acquire();
			bis = new BufferedInputStream(new URL(srcUrl).openStream());
			File cachedFile = new File(serverFilePath);
			if( cachedFile.exists() )
				cachedFile.delete();
			FileOutputStream fos = new FileOutputStream(serverFilePath);
			out = new BufferedOutputStream( fos, 1024 );
			byte[] buffer = new byte[1024];
			int length = bis.read(buffer, 0, buffer.length);
			while(length != -1) {
				out.write(buffer, 0, length);
				length = bis.read(buffer, 0, buffer.length);
			}
			out.close();
			bis.close();
			fos.close();
		}catch(Exception e){
			AlertDialog alertDialog = new AlertDialog.Builder(center).create();
			alertDialog.setTitle(center.getText(R.string.top_error));
			alertDialog.setMessage(center.getText(R.string.aptoide_error));
			alertDialog.setButton(center.getText(R.string.btn_ok), new DownloadErrorListener(center));
			alertDialog.show();
		}finally{
			center.wakeLock.release();
			try{
				if( out != null ) out.close();
				if( bis != null ) bis.close();
			}catch( IOException e ){
			}
		}
	}

	// parse the app list from an xml file, which is deleted afterwards
	static void loadAppListFromFile( AppCenter center, String path )
	{
		// Works like loadAppListFromString but reads from a file. The reader is closed before the
		// file is deleted, and the delete happens only after a successful parse. If parsing
		// throws, the file stays on disk and both lists are left unchanged.
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try{
			center.wakeLock.acquire();
			XMLReader xr = spf.newSAXParser().getXMLReader();
			AppListParser parser = new AppListParser();
			xr.setContentHandler( parser );
			FileReader reader = new FileReader( new File( path ) );
			try{
				xr.parse( new InputSource( reader ) );
			}finally{
				reader.close();
			}
			new File( path ).delete();
			center.appList = parser.getAppList();
			center.extraList = parser.getExtraList();
		}catch( IOException e ){
			e.printStackTrace();
		}catch( SAXException e ){
			e.printStackTrace();
		}catch( ParserConfigurationException e ){
			e.printStackTrace();
		}finally{
			center.wakeLock.release();
		}
	}

	/**
	 * Requests the config URL built from the package name and installed versionCode; with package
	 * a.b and versionCode 7 the path ends in /config/a.b/7/. packageInfo must already be set by
	 * onCreate. On HTTP 200 the body is parsed as JSON. If the version object lacks size, vercode,
	 * location or md5, latestVersionFound becomes false and changelog is not read. A null response
	 * or a status other than 200 leaves latestVersionFound unchanged.
	 */
	static void fetchLatestVersionInfo( AppCenter center )
	{
		try{
			HttpResponse response = HttpHelper.get( "http://appcenter.example/client/1/config/" + center.getPackageName() + "/"
					+ center.packageInfo.versionCode + "/" );
			if( response != null && response.getStatusLine().getStatusCode() == 200 ){
				String body = EntityUtils.toString( response.getEntity() );
				response.getEntity().consumeContent();
				JSONObject json = new JSONObject( body );
				try{
					JSONObject version = json.getJSONObject( "version" );
					center.latestSize = version.getInt( "size" );
					center.latestVersionCode = version.getInt( "vercode" );
					center.latestLocation = version.getString( "location" );
					center.latestMd5 = version.getString( "md5" );
					center.latestVersionFound = true;
				}catch( Exception e ){
					center.latestVersionFound = false;
					return;
				}
				// changelog is optional: when it is absent, the field keeps its previous value,
				// which is null on first use.
				try{
					center.changelog = json.getJSONObject( "config" ).getString( "changelog" );
				}catch( Exception e ){
				}
			}
		}catch( Exception e ){
			center.latestVersionFound = false;
		}
	}

	/**
	 * The dialog cannot be cancelled, so it closes only through the yes or no listener. Its
	 * message is the update text, a blank line, then changelog.
	 */
	static void showUpdateSelfDialog( AppCenter center )
	{
		AlertDialog alertDialog = new AlertDialog.Builder(center).setCancelable(false)
				.setPositiveButton(R.string.dialog_yes, new UpdateConfirmListener(center))
				.setNegativeButton(R.string.dialog_no, new UpdateCancelListener(center))
				.setMessage(center.getText(R.string.update_self_msg) + "\n\n" + center.changelog).create();
		alertDialog.setTitle(R.string.update_self_title);
		alertDialog.setIcon(R.drawable.icon);
		alertDialog.show();
	}

	/**
	 * Writes a default only for keys that are missing and commits after each one. A stored version
	 * of 0 or less marks a first run: it calls AppHelper.prepareFirstRun and stores the current
	 * versionCode, so this branch runs once per install. myId gets a random UUID only once. Screen
	 * size is re-measured if either stored dimension is 0. redrawis is set to true on every call.
	 */
	static void initPreferences( AppCenter center )
	{
		center.helper = new AppHelper( center );
		if( center.prefs.getInt( "version", 0 ) <= 0 ){
			AppHelper.prepareFirstRun();
			center.prefsEditor.putBoolean( "mode", true );
			center.prefsEditor.putInt( "version", center.packageInfo.versionCode );
			center.prefsEditor.commit();
		}
		if( center.prefs.getString( "myId", null ) == null ){
			String myId = UUID.randomUUID().toString();
			center.prefsEditor.putString( "myId", myId );
			center.prefsEditor.commit();
		}
		if( center.prefs.getInt( "scW", 0 ) == 0 || center.prefs.getInt( "scH", 0 ) == 0 ){
			DisplayMetrics metrics = new DisplayMetrics();
			center.getWindowManager().getDefaultDisplay().getMetrics( metrics );
			center.prefsEditor.putInt( "scW", metrics.widthPixels );
			center.prefsEditor.putInt( "scH", metrics.heightPixels );
			center.prefsEditor.commit();
		}
		if( center.prefs.getString( "icdown", null ) == null ){
			center.prefsEditor.putString( "icdown", "g3w" );
			center.prefsEditor.commit();
		}
		if( !center.prefs.contains( "schDwnBox" ) ){
			center.prefsEditor.putBoolean( "schDwnBox", false );
			center.prefsEditor.commit();
		}
		if( !center.prefs.contains( "hwspecsChkBox" ) ){
			center.prefsEditor.putBoolean( "hwspecsChkBox", true );
			center.prefsEditor.commit();
		}
		center.prefsEditor.putBoolean( "redrawis", true );
		center.prefsEditor.commit();
		// Started last, so the background runnable sees every value committed above.
		new Thread( new BackgroundInitRunnable( center ) ).start();
	}

	/**
	 * Always returns true; its only effect is that hasNetwork answers false from then on.
	 */
	static boolean requestExit( AppCenter center )
	{
		center.exitRequested = true;
		return true;
	}

	/**
	 * Compares the server's engineJarVersionCode with the stored one. For example, stored 3 and
	 * server 5 leads to a download, unless engine.jar exists and the stored enginejarmd5 already
	 * equals the server MD5; that case returns without updating the stored code. On success it
	 * sets the progress bar to 100, saves the new code, and posts EngineReloadRunnable if the
	 * engine is already initialised. On failure it posts EngineUpdateFailRunnable through handler.
	 */
	static void updateEngineJar( AppCenter center )
	{
		try{
			int versionCode;
			try{
				versionCode = Integer.parseInt( center.getVersionValue( "engineJarVersionCode" ) );
				GameConfig.engineBaseUrl = center.getVersionValue( "enginePath" );
			}catch( Exception e ){
				// With versionCode 0, any stored code of 0 or more fails the comparison below, so
				// no download happens.
				GameConfig.engineBaseUrl = " http://data.appcenter.example/engine/1/";
				versionCode = 0;
			}
			if( center.prefs.getInt( "engineJarVersionCode", 0 ) < versionCode ){
				String engineMD5 = center.getVersionValue( "engineJarMd5" );
				String enginePath = "/data/data/" + center.getPackageName() + "/files/engine.jar";
				File engineFile = new File( enginePath );
				if( engineFile.exists() ){
					if( center.prefs.getString( "enginejarmd5", "" ).equalsIgnoreCase( engineMD5 ) )
						return;
					engineFile.delete();
				}
				if( center.downloadEngine( engineMD5 ) ){
					center.progressBar.setProgress( 100 );
					center.prefsEditor.putInt( "engineJarVersionCode", versionCode );
					center.prefsEditor.commit();
					if( GameEngineUtil.mInited )
						center.handler.post( new EngineReloadRunnable( center ) );
					return;
				}
				center.handler.post( new EngineUpdateFailRunnable( center ) );
			}
		}catch( Exception e ){
		}
	}

	/**
	 * Creates the storage directories, then parses main.xml with MainXmlHandler to get the
	 * repositories and the zip URL. If main.xml cannot be opened, it returns before the progress
	 * bar moves. After main.xml the bar is set to 500, and each repository handled adds 1500/size.
	 * With 4 repositories the bar goes 875, 1250, 1625, 2000.
	 */
	static void loadRepositoryData( AppCenter center )
	{
		// Evaluated once, up front; the per-repository branch below uses this value and does not
		// re-check.
		boolean hasNet = center.hasNetwork();
		GameConfig.ensureDir( "/sdcard/.zzcs/home/" );
		GameConfig.ensureDir( "/sdcard/.zzcs/roms/" );
		SAXParserFactory spf = SAXParserFactory.newInstance();
		InputStream is = null;
		Vector repositories = null;
		String zipUrl;
		try{
			XMLReader xr = spf.newSAXParser().getXMLReader();
			MainXmlHandler mainHandler = new MainXmlHandler( center );
			xr.setContentHandler( mainHandler );
			xr.setErrorHandler( mainHandler );
			HttpURLConnection conn = (HttpURLConnection) new URL( "http://appcenter.example/main.xml?" + System.currentTimeMillis() )
					.openConnection();
			AppUtils.setHttpHeader( center, conn );
			conn.setConnectTimeout( 15000 );
			conn.setUseCaches( false );
			try{
				is = conn.getInputStream();
				if( is == null )
					return;
			}catch( Exception e ){
				return;
			}
			try{
				xr.parse( new InputSource( is ) );
			}finally{
				is.close();
			}
			repositories = mainHandler.repositories;
			zipUrl = mainHandler.getZipUrl();
		}catch( Exception e ){
			e.printStackTrace();
			zipUrl = "";
		}
		// Set even when the main.xml parse threw; in that case repositories is still null and the
		// method returns just below.
		center.progressBar.setProgress( 500 );
		if( repositories == null )
			return;

		// zipMode is true only on first run. It fetches every repository's info in one zip instead
		// of one request per repository.
		if( center.zipMode ){
			int size = repositories.size();
			try{
				HttpURLConnection conn = (HttpURLConnection) new URL( zipUrl + "?" + System.currentTimeMillis() ).openConnection();
				AppUtils.setHttpHeader( center, conn );
				conn.setConnectTimeout( 15000 );
				try{
					is = conn.getInputStream();
				}catch( Exception e ){
					e.printStackTrace();
				}
				ZipInputStream zis = new ZipInputStream( new BufferedInputStream( is ) );
				try{
					int count = 0;
					ZipEntry entry;
					// Each entry is read fully into memory before parsing, so memory use grows
					// with the size of the largest entry.
					while( ( entry = zis.getNextEntry() ) != null ){
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						int length;
						while( ( length = zis.read( buffer ) ) != -1 )
							bos.write( buffer, 0, length );
						// the first path part of each entry is the repository id
						int repositoryId = Integer.parseInt( entry.getName().split( "\\/" )[0] );
						byte[] data = bos.toByteArray();
						bos.close();
						Repository repository = null;
						Iterator it = repositories.iterator();
						// Linear search by id; if two repositories share an id, the first one
						// wins.
						while( it.hasNext() ){
							Repository item = (Repository) it.next();
							if( item.id == repositoryId ){
								repository = item;
								break;
							}
						}
						// Entries whose id matches no repository are skipped and do not advance
						// the progress bar.
						if( repository != null ){
							InputStream entryStream = new ByteArrayInputStream( data );
							XMLReader xr = spf.newSAXParser().getXMLReader();
							RepositoryInfoHandler infoHandler = new RepositoryInfoHandler( center, repository );
							xr.setContentHandler( infoHandler );
							xr.setErrorHandler( infoHandler );
							xr.parse( new InputSource( entryStream ) );
							entryStream.close();
							count++;
							// Multiplying before dividing keeps integer precision; with size 3 and
							// count 1 the bar shows 1500/3 + 500 = 1000.
							center.progressBar.setProgress( count * 1500 / size + 500 );
						}
					}
				}finally{
					zis.close();
				}
			}catch( Exception e ){
				e.printStackTrace();
			}
		}else{
			int size = repositories.size();
			int count = 0;
			for( Repository repository : (Vector<Repository>) repositories ){
				try{
					XMLReader xr = spf.newSAXParser().getXMLReader();
					RepositoryInfoHandler infoHandler = new RepositoryInfoHandler( center, repository );
					xr.setContentHandler( infoHandler );
					xr.setErrorHandler( infoHandler );
					InputStream infoStream = null;
					if( hasNet ){
						String infoUrl = repository.baseUrl + "/info.xml";
						HttpURLConnection conn = (HttpURLConnection) new URL( infoUrl + "?"
								+ System.currentTimeMillis() ).openConnection();
						AppUtils.setHttpHeader( center, conn );
						conn.setConnectTimeout( 15000 );
						try{
							infoStream = conn.getInputStream();
						}catch( Exception e ){
							e.printStackTrace();
							infoStream = null;
						}
					}
					// continue skips count++ below, so an unreachable repository does not advance
					// the bar, and the last value can stay under 2000.
					if( infoStream == null )
						continue;
					try{
						xr.parse( new InputSource( infoStream ) );
					}finally{
						infoStream.close();
					}
				}catch( Exception e ){
					e.printStackTrace();
				}
				// Reached after a parse exception as well, so a failed parse still moves the bar.
				count++;
				center.progressBar.setProgress( count * 1500 / size + 500 );
			}
		}
	}

	static void installUpdate( AppCenter center )
	{
		Intent intent = new Intent();
		intent.setAction( Intent.ACTION_VIEW );
		intent.setDataAndType( Uri.parse( "file://" + apkFilePath ), "application/vnd.android.package-archive" );
		center.startActivityForResult( intent, 99 );
	}

	/**
	 * Both paths are computed once, at class initialisation, from the external storage directory
	 * at that moment.
	 */
	final static String serverFilePath = Environment.getExternalStorageDirectory().getPath() + "/.zzcs/server";
	final static String apkFilePath = Environment.getExternalStorageDirectory().getPath() + "/.zzcs/appcenterUpdate.apk";
	
	/**
	 * These five fields are filled by fetchLatestVersionInfo and read by the update dialog and the
	 * code that acts on it.
	 */
	int latestVersionCode;
	int latestSize;
	String latestMd5;
	String changelog;
	String latestLocation;
	
	Context context;
	/**
	 * Raw Vectors, replaced wholesale by the two loadAppList methods rather than modified in
	 * place.
	 */
	Vector appList = null;
	Vector extraList = null;
	AppHelper  helper = null;
	private int state = 0;    
	ProgressBar progressBar;      
	PackageInfo packageInfo;
	SharedPreferences prefs;    
	SharedPreferences.Editor prefsEditor;
	boolean exitRequested = false;
	private Intent serviceIntent;
	/**
	 * Bound in onCreate and unbound in onDestroy.
	 */
	private ServiceConnection serviceConnection = new DownloadServiceConnection(this);
	DownloadQueueService downloadService;
	
	/**
	 * Created when the activity is constructed, so runnables posted to it from background work run
	 * on that thread's looper.
	 */
	Handler handler = new Handler();
	/**
	 * Created in onCreate. Wake locks count references by default, so each helper's acquire is
	 * balanced by the release in its finally block.
	 */
	PowerManager.WakeLock wakeLock;
	
	/**
	 * Receives message 0 at once when a RemoteInTab task exists, and after one second from
	 * scheduleStartCheck.
	 */
	private Handler messageHandler = new AppMessageHandler(this);

	boolean zipMode = false;
	Bundle savedState;
	/**
	 * Sets global flags, the native start hook, screen metrics, the wake lock and the download
	 * service, then checks for an existing RemoteInTab task. If one exists, it sends message 0 and
	 * returns before prefs or the UI are set up. Otherwise it records launch preferences and
	 * forces zipMode on first run. When the network is required but missing, it shows a setup
	 * dialog and stops. Else it builds the splash, sets the bar to 100 of 3000, and posts
	 * DelayedStartRunnable after 300 ms.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameConfig.appStarted = true;
		savedState = savedInstanceState;
		context = this;
		
		AppCenterConfig.init(this);
		
		// startedFromShortcut is false unless the launching intent carries the extra set to true.
		Intent i = getIntent();
		if(i==null){
			GameConfig.startedFromShortcut = false;
		}else{
			Bundle bundle = i.getExtras();
			if(bundle==null){
				GameConfig.startedFromShortcut = false;
			}else{
				GameConfig.startedFromShortcut = bundle.getBoolean("startFromShortcut", false);
			}
		}
		
		
		AppUtils.setContext(this);
		zzcsOnAppStart();
		AppInitializer.init();		
		
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		GameConfig.screenDensity = metrics.densityDpi;      // 120 160 240
		FlashConfig.screenHeight = metrics.heightPixels;
		FlashConfig.screenWidth = metrics.widthPixels;

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM keeps the screen on but dimmed while the lock is held. ON_AFTER_RELEASE
		// resets the user-activity timer on release, so the screen stays on a while afterwards.
		wakeLock = pm.newWakeLock( PowerManager.SCREEN_DIM_WAKE_LOCK
              |PowerManager.ON_AFTER_RELEASE, "Full Power");
		
		serviceIntent = new Intent(context, DownloadQueueService.class);
		// Starting the service as well as binding it keeps it running independently of the
		// binding; onDestroy undoes both.
		startService( serviceIntent );		
		context.bindService(new Intent(context, DownloadQueueService.class), serviceConnection, Context.BIND_AUTO_CREATE );
		
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every task visible to the app; a match needs both the
		// RemoteInTab class name and this package.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
		boolean found = false;
		for (ActivityManager.RunningTaskInfo task: tasks) {
			if (task.baseActivity.getClassName().equals("info.selnorex.appcenter.RemoteInTab") && task.baseActivity.getPackageName().equals( getPackageName() )) {
				found = true;
				break;
			}
		}
    	// This path skips the prefs assignment, so nothing here may use prefs or progressBar.
    	if(found){
    		Message msg = new Message();
			msg.what = 0;
			messageHandler.sendMessage(msg);
			return;
    	}
    	
		prefs = getSharedPreferences( "appcenter_prefs", MODE_PRIVATE );
		prefsEditor = prefs.edit();
		
		prefsEditor.putBoolean("runFromGameEntry", false);
		prefsEditor.commit();
		
		prefsEditor.putBoolean( "needShowOptionDialog", false);
		prefsEditor.commit();
		
		long lastruntime = System.currentTimeMillis();
		prefsEditor.putLong("lastruntime", lastruntime );
		prefsEditor.commit();
		
		new Handler().post( new StartupRunnable(this) );
		try {
			packageInfo  =getPackageManager().getPackageInfo(getPackageName(), 0);		   
		} catch (PackageManager.NameNotFoundException e) {
		}					 

		// firstrun becomes false only in the else branch below. A first launch without network
		// therefore stays a first run, with zipMode, on the next launch.
		if( prefs.getBoolean("firstrun",true) ){
			AppCenterConfig.logEvent(this, "firstTimeRunAppCenter");
			zipMode = true;
		}
		
		// Stays "off" if the config lookup throws.
		String forceNetwork = "off";
		try{
			forceNetwork = AppCenterConfig.getConfigParam(this, "forceNeedNetwork");
		}catch(Exception e){
		}
		
		// For example, a first run without network shows the dialog. A later run without network
		// and forceNeedNetwork "off" shows the splash with connectFailNoNetwork instead.
		if( ( !hasNetwork() ) && ( zipMode || forceNetwork.equals("on") ) ){
			AlertDialog alertDialog = new AlertDialog.Builder(context).create();  		  
			alertDialog.setMessage("Please setup the newtork for the game update!");
			alertDialog.setButton(getText(R.string.btn_yes), new NetworkSetupListener(this, alertDialog));
			alertDialog.show();
		}
		else
		{
			prefsEditor.putBoolean( "firstrun",false );
			prefsEditor.commit();
        
			setContentView(R.layout.start);
			ImageView image = (ImageView) findViewById(R.id.imagebutton);
			image.setImageDrawable(getResources().getDrawable(R.drawable.splash1) );
			
			TextView start_text = (TextView) findViewById(R.id.start_text);
			if( hasNetwork() )
				start_text.setText(R.string.updatingData );
			else
				start_text.setText(R.string.connectFailNoNetwork );
		
			try{
				GameConfig.webAddress = AppCenterConfig.getConfigParam(this, "web_address");
			}catch(Exception e){
				GameConfig.webAddress = "http://games.example";
			}
			
			// Covers both a null and an empty config value, so the address shown below is never
			// blank.
			if( GameConfig.webAddress==null || GameConfig.webAddress.length()==0 ){
				GameConfig.webAddress = "http://games.example";
			}
			
			TextView webAddress = (TextView)findViewById(R.id.web_address);
			webAddress.setText(GameConfig.webAddress);
			
			prefsEditor.putBoolean("HappyBayLaunchedAlready", true );
			prefsEditor.commit();
			
			progressBar = ( ProgressBar)findViewById(R.id.pbar);
			// The bar's range is 3000. This file sets 100 here and after an engine update, 500
			// after main.xml, and up to 2000 after the repositories.
			progressBar.setMax(3000);
			progressBar.setProgress( 100 );		        

			// Runs on the main thread at least 300 ms later, after onCreate has returned.
			new Handler().postDelayed( new DelayedStartRunnable(this) , 300);	
		}
	}

	
	/**
	 * Both the down and up events of the back key return true, so the default back handling never
	 * finishes the activity; the confirmation dialog appears only on key-up. Because of the
	 * short-circuit, super.dispatchKeyEvent is never called for back, and other keys go to super
	 * as usual.
	 */
	@Override
public boolean dispatchKeyEvent(KeyEvent event) {
		 
	      if (event.getAction() == KeyEvent.ACTION_UP &&event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	    	  AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setMessage("Are you sure to quit?");
				alertDialog.setButton3(getText(R.string.btn_yes), new QuitConfirmListener(this,alertDialog) );
				alertDialog.setButton2(getText(R.string.btn_no), new QuitCancelListener(this) );
				alertDialog.show();
	      }
	 
	      return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
	 
	  }
	

	/**
	 * Request 99 (the installer) only finishes the activity. Any other request code calls
	 * AppHelper.exitApp and finishes even if exitApp throws.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case 99:
			finish();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			try{
				AppHelper.exitApp();
			} catch (Exception e) {
			} finally {
				finish();
			}	
		}
	}
	


	@Override
	protected void onDestroy(){

		// Undoes both the bind and the start done in onCreate.
		context.unbindService(serviceConnection);
		stopService( serviceIntent );
		super.onDestroy();

	}

	/**
	 * Sends the same message as the RemoteInTab path, delayed one second. A new Message is built
	 * on each call because a queued Message cannot be sent again.
	 */
	public final void scheduleStartCheck(){
		Message msg = new Message();
		msg.what = 0;
		messageHandler.sendMessageDelayed( msg, 1000 );
	}
	

	/**
	 * Stays null until getVersionValue parses the version XML successfully, then is reused for the
	 * life of this activity instance.
	 */
	Document cachedDocument = null;
	
	static {
		
		// Runs when the class is initialised, before any instance exists, so zzcsOnAppStart can be
		// resolved; if the library is missing, class initialisation fails with
		// UnsatisfiedLinkError.
		System.loadLibrary( "zzcs" );
	}

}
