package com.eabmobile.flash;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Plays an unpacked flash game: its flash_normal.html in a web view, with Adobe's player. */
public class FlashPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		setContentView(webView);
		webView.loadUrl("file://" + FlashConfig.getGamePath(getIntent().getStringExtra("apkid")) + "/flash_normal.html");
	}
}
