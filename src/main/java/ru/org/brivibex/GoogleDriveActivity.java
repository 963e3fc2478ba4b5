package ru.org.brivibex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Google Drive item (menu 121): hands the data file to the Google Drive app, or opens its store
 * page when the app is missing, then finishes. No SDK, no sign-in.
 */
public class GoogleDriveActivity extends Activity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendFile(this, "com.google.android.apps.docs", new File(GeneralValues.mainPath + GeneralValues.fileCSV));
        finish();
	}

	/**
	 * ACTION_SEND of the file through the FileProvider to the app package, or its market page
	 * when getLaunchIntentForPackage finds no such app. Also used by UserActivity (Dropbox).
	 */
	public static void sendFile(Activity activity, String pkg, File file) {
		Log.v("===", "=== sendFile " + pkg + " = " + file);
		if (activity.getPackageManager().getLaunchIntentForPackage(pkg) != null) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage(pkg);
			intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "androidx.multidex.provider", file));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setType("text/csv");
			activity.startActivity(intent);
		} else {
			Intent redirect = new Intent(Intent.ACTION_VIEW);
			redirect.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			redirect.setData(Uri.parse("market://details?id=" + pkg));
			activity.startActivity(redirect);
		}
	}
}
