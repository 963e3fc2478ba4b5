/*
 * Fills the about screen once at creation: the app name, the version read from the package
 * manager, a tappable market link opened with ACTION_VIEW, and the owner fields from GeneralValues
 * joined one per line; the close button finishes it.
 */
package ru.org.brivibex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * About screen (menu 109): app name, version from the package info, the app_market link and the
 * owner details entered in settings.
 */
public class InfoDialog extends Activity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_dialog);
        setTitle(getResources().getString(R.string.menu_abou));
        // Starts empty so the version line still formats when the package lookup throws;
        // about_version then gets "" as its argument.
        String version = "";
        try {
        	version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
        Log.v("===", "=== InfoDialog version = " + version);
        ((TextView) findViewById(R.id.info_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.info_version)).setText(getResources().getString(R.string.about_version, version));
        // The link text shown and the address opened on tap are the same app_market string.
        TextView market = (TextView) findViewById(R.id.info_market);
        market.setText(R.string.app_market);
        market.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                	// Opened as the main screen's menu 115 opens it.
                	Intent intent = new Intent(Intent.ACTION_VIEW);
                	intent.setData(Uri.parse(getResources().getString(R.string.app_market)));
                	startActivity(intent);
                }
        });
        // Owner fields left empty in settings are skipped.
        String[] owner = { GeneralValues.ownerName, GeneralValues.ownerAdrs, GeneralValues.ownerPhon,
        		GeneralValues.ownerMail, GeneralValues.ownerUrls, GeneralValues.ownerSkyp };
        // Each kept field is trimmed and ends in a newline; the final trim drops the last one, so
        // "A", "", " B " gives "A\nB", and all-empty fields give an empty text.
        String text = "";
        for (String s : owner) {
        	if (s.trim().length() > 0)
        		text = text + s.trim() + "\n";
        }
        ((TextView) findViewById(R.id.info_owner)).setText(text.trim());
        ((Button) findViewById(R.id.button_close)).setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                        finish();
                }
        });
	}
}
