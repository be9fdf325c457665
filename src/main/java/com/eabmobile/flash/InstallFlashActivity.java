package com.eabmobile.flash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** Shown when Adobe's flash player is missing: offers to get it from the market. */
public class InstallFlashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this)
				.setMessage("This game needs Adobe Flash Player. Get it now?")
				.setPositiveButton(com.agames.ns.dale.R.string.btn_yes, (dialog, which) -> {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.flashplayer")));
					finish();
				})
				.setNegativeButton(com.agames.ns.dale.R.string.btn_no, (dialog, which) -> finish())
				.setCancelable(false)
				.show();
	}
}
