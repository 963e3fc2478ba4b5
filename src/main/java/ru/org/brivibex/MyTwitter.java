package ru.org.brivibex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Hands the app's name and link as text to the Twitter app, or opens its store page when the app
 * is missing.
 */
public class MyTwitter extends Activity {
	private static final String PACKAGE = "com.twitter.android";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("===", "=== MyTwitter");
		Intent intent;
		if (getPackageManager().getLaunchIntentForPackage(PACKAGE) != null) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage(PACKAGE);
			intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
			intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));
			intent.setType("text/plain");
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE));
		}
		startActivity(intent);
		finish();
	}
}
