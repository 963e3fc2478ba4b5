/*
 * Edits six owner details kept in the default shared preferences. The views and keys arrays are
 * paired by index: onCreate fills each field from its key, empty when unset, and Save writes each
 * field back under the same key, commits, updates the settings screen's owner entry when it
 * exists, and closes. Cancel closes without writing.
 */
package ru.org.brivibex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

// Окно - информация о владельце базы

public class EditOwner extends Activity {

	/**
	 * Each view id pairs with the key at the same index in keys, so both arrays must keep the same
	 * length and order.
	 */
	private static final int[] views = { R.id.edit_owner_name, R.id.edit_owner_adrs, R.id.edit_owner_phon,
		R.id.edit_owner_mail, R.id.edit_owner_urls, R.id.edit_owner_skyp };
	private static final String[] keys = { GeneralConst.PREF_OWNERNAME, GeneralConst.PREF_OWNERADRS, GeneralConst.PREF_OWNERPHON,
		GeneralConst.PREF_OWNERMAIL, GeneralConst.PREF_OWNERURLS, GeneralConst.PREF_OWNERSKYP };

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_owner);
		setTitle(getResources().getString(R.string.owner_adrs));
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		for (int i = 0; i < views.length; i++) {
			((EditText) findViewById(views[i])).setText(pref.getString(keys[i], ""));
		}

		findViewById(R.id.button_save).setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					SharedPreferences.Editor ed = pref.edit();
					for (int i = 0; i < views.length; i++) {
						ed.putString(keys[i], ((EditText) findViewById(views[i])).getText().toString());
					}
					// commit writes synchronously, so the values are stored before the owner entry
					// reads them back and the screen closes.
					ed.commit();
					Log.v("===", "=== EditOwner saved");
					// The settings screen shows the name as the title and the address as the
					// summary of its owner entry, as it does when it opens.
					if (EditPreferences.prefOwner != null) {
						EditPreferences.prefOwner.setTitle(pref.getString(GeneralConst.PREF_OWNERNAME, ""));
						EditPreferences.prefOwner.setSummary(pref.getString(GeneralConst.PREF_OWNERADRS, ""));
					}
					finish();
				}
		});
		findViewById(R.id.button_cancel).setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
		});
	}
}
