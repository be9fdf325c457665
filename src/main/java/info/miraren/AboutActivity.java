/*
 * Shows the about screen full-screen with no title bar, and reports each pause and resume to
 * AppCenterConfig.
 */
package info.miraren;

import com.online.config.AppCenterConfig;
import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.agames.ns.dale.R;

public class AboutActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the window rejects
		// it.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.about);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AppCenterConfig.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppCenterConfig.onResume(this);
	}

	

	//end of class
}
