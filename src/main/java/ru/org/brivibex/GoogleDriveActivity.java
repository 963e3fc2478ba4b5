package ru.org.brivibex;

import android.app.Activity;
import android.os.Bundle;

/**
 * Google Drive item (menu 121): hands the data file to the Google Drive app, or opens its store
 * page when the app is missing (MyFacebook.handOff), then finishes. No SDK, no sign-in.
 */
public class GoogleDriveActivity extends Activity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyFacebook.handOff(this, "com.google.android.apps.docs", GeneralValues.mainPath + GeneralValues.fileCSV, "text/csv");
        finish();
	}
}
