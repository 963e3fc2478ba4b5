package ru.org.brivibex;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

/**
 * Hands extra "foto" (a JPEG path, or "" for the app's name and link as text) to the Facebook app,
 * or opens its store page when the app is missing. Extra "video" is always "" and not used.
 */
public class MyFacebook extends Activity {
	private static final String PACKAGE = "com.facebook.katana";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String foto = getIntent().getStringExtra("foto");
		Log.v("===", "=== MyFacebook foto = " + foto);
		Intent intent;
		if (getPackageManager().getLaunchIntentForPackage(PACKAGE) != null) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage(PACKAGE);
			intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
			intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));
			if (foto != null && foto.length() > 0) {
				intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(foto)));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setType("image/*");
			} else {
				intent.setType("text/plain");
			}
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE));
		}
		startActivity(intent);
		finish();
	}
}
