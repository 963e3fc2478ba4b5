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

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handOff(this, "com.facebook.katana", getIntent().getStringExtra("foto"), "image/*");
		finish();
	}

	/**
	 * ACTION_SEND to the app pkg of the file (through the FileProvider, as type) or, when file is
	 * "", of the app's name and link as text; its store page when the app is missing. Also used by
	 * MyTwitter, GoogleDriveActivity and UserActivity.
	 */
	static void handOff(Activity activity, String pkg, String file, String type) {
		Log.v("===", "=== handOff " + pkg + " = " + file);
		Intent intent;
		if (activity.getPackageManager().getLaunchIntentForPackage(pkg) != null) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage(pkg);
			if (file.length() > 0) {
				intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "androidx.multidex.provider", new File(file)));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setType(type);
			} else {
				intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));
				intent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.app_market));
				intent.setType("text/plain");
			}
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
		}
		activity.startActivity(intent);
	}
}
