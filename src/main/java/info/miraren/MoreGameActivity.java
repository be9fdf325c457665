/*
 * Shows a screen of suggested games. onCreate may take the xml url and title from intent extras,
 * builds the views and starts a MoreGameLoader thread. loadGameList downloads the xml from a
 * timestamped url and parses it with MoreGameXmlHandler into game items and category headers.
 * Every path through its try block posts a MoreGameShowRunnable to the handler. showGameList then
 * hides the progress indicators and sets a two-column grid of games as the header of a list of
 * categories.
 */
package info.miraren;

import com.eabmobile.flash.FlashConfig;
import com.online.config.AppCenterConfig;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.GridView;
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

public class MoreGameActivity extends Activity {
	
	private String suggestXmlUrl = "http://m.funharbor.example/suggest/suggest.xml";
	String imageBaseUrl = "http://m.funharbor.example/suggest/";
	Handler handler = new Handler();
	LayoutInflater inflater;
	/**
	 * Replaced as a whole by loadGameList on the loader thread, and read by the grid adapter only
	 * after showGameList has created it.
	 */
	Vector gridItems = new Vector();
	public ListView gameList;
	ProgressBar progressBar;
	GridView gridView;
	/**
	 * Starts as the default list url; a non-empty suggestgamexml extra replaces it.
	 */
	String xmlUrl = suggestXmlUrl;
	Vector categoryHeaders = new Vector();
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView so that the title-bar spinner switched on below and off
		// in showGameList is available.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		Intent newIntent = getIntent();
		if (newIntent != null) {
			Bundle myExtras = newIntent.getExtras();
			if (myExtras != null) {
				String tempStr = myExtras.getString("suggestgamexml");
				if (tempStr.length()>0) {
					xmlUrl = tempStr;
				}
				tempStr = myExtras.getString("title");
				if (tempStr.length()>0) {
					this.setTitle(tempStr);
				}
 			}
		}
		
		
		this.inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.suggest_list);
		
		this.setProgressBarIndeterminateVisibility(true);
	    
		this.progressBar = (ProgressBar)this.findViewById(R.id.recommend_progress);
		this.gameList = (ListView)this.findViewById(R.id.recommend_list);
		this.gridView = new GridView(this);
		this.gridView.setNumColumns(2);
		Thread t = new Thread(new MoreGameLoader(this));
		t.start();
		
		
		AppCenterConfig.logEvent(this, "openGameList");	
		
	}

	// downloads and parses the game list, then hands it to the UI thread
	static void loadGameList(MoreGameActivity activity) {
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
			// The current time as the query string makes each request url unique; together with
			// setUseCaches(false), this asks for a fresh copy.
			URLConnection connection = new URL(activity.xmlUrl + "?" + System.currentTimeMillis()).openConnection();
			AppUtils.setHttpHeader(activity, connection);
			// Only the connect phase is limited to 15 seconds; no read timeout is set here.
			connection.setConnectTimeout(15000);
			connection.setUseCaches(false);
			InputStream inputStream;
			try {
				inputStream = connection.getInputStream();
				if (inputStream == null) {
					// Early returns still run the finally below, so the screen is shown with
					// whatever lists it already holds.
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
			// Both lists are assigned only after a complete parse, so a failed parse leaves the
			// earlier vectors, which start empty.
			activity.gridItems = xmlHandler.getGames();
			activity.categoryHeaders = xmlHandler.getCategories();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// a list that cannot be had shows empty
			activity.handler.post(new MoreGameShowRunnable(activity));
		}
	}

	static void showGameList(MoreGameActivity activity) {
		activity.progressBar.setVisibility(View.GONE);
		activity.setProgressBarIndeterminateVisibility(false);
		MoreGameGridAdapter gridAdapter = new MoreGameGridAdapter(activity);
		// two columns, each row scaled from a 122px row on a 240px wide screen
		int gridHeight = (int) (FlashConfig.screenWidth / 240.0F * 122.0F) * ((activity.gridItems.size() + 1) / 2);
		// For a screenWidth of 480, each row is 480/240*122 = 244px, and 5 games give (5+1)/2 = 3
		// rows, so the grid is 732px tall and sized to all its rows.
		activity.gridView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, gridHeight));
		activity.gridView.setCacheColorHint(Color.TRANSPARENT);
		activity.gridView.setBackgroundColor(activity.getResources().getColor(R.color.suggestgame_background));
		activity.gridView.setHorizontalSpacing(2);
		activity.gridView.setVerticalSpacing(2);
		activity.gridView.setAdapter(gridAdapter);
		// The header is added before setAdapter is called on the list, which older ListView
		// versions require.
		activity.gameList.addHeaderView(activity.gridView);
		activity.gridView.setOnItemClickListener(new MoreGameGridClickListener(activity));
		MoreGameCategoryAdapter categoryAdapter = new MoreGameCategoryAdapter(activity);
		activity.gameList.setAdapter(categoryAdapter);
		activity.gameList.setOnItemClickListener(new MoreGameCategoryClickListener(activity));
	}



//end of class
}
