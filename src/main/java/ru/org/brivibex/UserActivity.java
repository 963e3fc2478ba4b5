package ru.org.brivibex;

import android.app.Activity;
import android.os.Bundle;

/**
 * Dropbox item (menu 120): hands the data file to the Dropbox app, or opens its store page when
 * the app is missing (MyFacebook.handOff), then finishes. No SDK, no sign-in.
 */
public class UserActivity extends Activity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyFacebook.handOff(this, "com.dropbox.android", GeneralValues.mainPath + GeneralValues.fileCSV, "text/csv");
        finish();
	}
}
