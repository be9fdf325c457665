/*
 * Shows a plain list of suggested games. onCreate builds the views and starts a SuggestGameLoader
 * thread. loadGameList fetches the xml and parses it into games, then posts a
 * SuggestGameShowRunnable, after which showGameList binds a SuggestGameAdapter and a click
 * listener. The list url comes from the suggestGameUrl remote parameter.
 */
package info.miraren;

import com.online.config.AppCenterConfig;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.agames.ns.dale.R;

import info.selnorex.appcenter.AppUtils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SuggestGameActivity extends Activity {
	String defaultXmlUrl = "http://m.funharbor.example/suggest/suggest.xml";
	String imageBaseUrl = "http://m.funharbor.example/suggest/";
	Handler handler = new Handler();
	LayoutInflater inflater;
	public ListView gameList;
	ProgressBar progressBar;
	/**
	 * Replaced by loadGameList on the loader thread, and read by the adapter only once
	 * showGameList has bound it.
	 */
	Vector games = new Vector();
	String xmlUrl = defaultXmlUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.game_list);
		this.progressBar = (ProgressBar)this.findViewById(R.id.recommend_progress);
		this.gameList = (ListView)this.findViewById(R.id.recommend_list);
		Thread t = new Thread(new SuggestGameLoader(this));
		t.start();
		
		AppCenterConfig.logEvent(this, "openGameList");	
		
	}

	// downloads and parses the game list, then hands it to the UI thread
	static void loadGameList(SuggestGameActivity activity) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			XMLReader xmlReader = factory.newSAXParser().getXMLReader();
			// external entities of the downloaded document stay unresolved
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}
			MoreGameXmlHandler xmlHandler = new MoreGameXmlHandler();
			xmlReader.setContentHandler(xmlHandler);
			xmlReader.setErrorHandler(xmlHandler);
			try {
				// The remote parameter overrides the url on every load; only an exception from the
				// lookup restores defaultXmlUrl.
				activity.xmlUrl = AppCenterConfig.getConfigParam(activity, "suggestGameUrl");
			} catch (Exception e) {
				activity.xmlUrl = activity.defaultXmlUrl;
			}
			// The timestamp query makes each url unique, so with caching off a fresh copy is
			// requested.
			URLConnection connection = new URL(activity.xmlUrl + "?" + System.currentTimeMillis()).openConnection();
			AppUtils.setHttpHeader(activity, connection);
			connection.setConnectTimeout(15000);
			connection.setUseCaches(false);
			InputStream inputStream;
			try {
				inputStream = connection.getInputStream();
				if (inputStream == null) {
					// Returning here still runs the finally below, which posts the show step with
					// the games vector as it was.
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
			// Assigned only after a complete parse, so a failed parse shows no games.
			activity.games = xmlHandler.getGames();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// a list that cannot be had shows empty
			activity.handler.post(new SuggestGameShowRunnable(activity));
		}
	}

	static void showGameList(SuggestGameActivity activity) {
		activity.progressBar.setVisibility(View.GONE);
		SuggestGameAdapter adapter = new SuggestGameAdapter(activity);
		activity.gameList.setAdapter(adapter);
		activity.gameList.setOnItemClickListener(new SuggestGameClickListener(activity));
	}



//end of class
}
