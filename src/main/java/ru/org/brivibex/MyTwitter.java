package ru.org.brivibex;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hands the app's name and link as text to the Twitter app, or opens its store page when the app
 * is missing (MyFacebook.handOff).
 */
public class MyTwitter extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyFacebook.handOff(this, "com.twitter.android", "", "text/plain");
		finish();
	}
}
