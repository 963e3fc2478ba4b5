package ru.org.brivibex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

// Окно - внешний вид: шрифты главного списка, древа и заметок, цвета главного списка и заметок

public class EditAppearance extends Activity {

	/** Font name, style and size lists; each stores its entry index as text, read by GeneralUtils.getFont*. */
	private static final int[] fontViews = { R.id.font_namemain, R.id.font_stylemain, R.id.font_sizemain,
		R.id.font_nametree, R.id.font_styletree, R.id.font_sizetree,
		R.id.font_namerich, R.id.font_stylerich, R.id.font_sizerich };
	private static final String[] fontKeys = { GeneralConst.PREF_FONTNAMEMAIN, GeneralConst.PREF_FONTSTYLEMAIN, GeneralConst.PREF_FONTSIZEMAIN,
		GeneralConst.PREF_FONTNAMETREE, GeneralConst.PREF_FONTSTYLETREE, GeneralConst.PREF_FONTSIZETREE,
		GeneralConst.PREF_FONTNAMERICH, GeneralConst.PREF_FONTSTYLERICH, GeneralConst.PREF_FONTSIZERICH };
	/** The same defaults as FamilyTreeActivityOrg.InitPrefs. */
	private static final String[] fontDefaults = { "0", "1", "1", "0", "0", "1", "0", "1", "1" };

	/** Colours are stored as ints and shown as #AARRGGBB. */
	private static final int[] colorViews = { R.id.color_fontmain, R.id.color_bgmain, R.id.color_fontrich, R.id.color_bgrich };
	private static final String[] colorKeys = { GeneralConst.PREF_FONTCOLORMAIN, GeneralConst.PREF_BGCOLORMAIN,
		GeneralConst.PREF_FONTCOLORRICH, GeneralConst.PREF_BGCOLORRICH };
	private static final int[] colorDefaults = { 0xFF000000, 0xFFFFFFFF, 0xFFFFFFFF, 0xFF000000 };

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_appearance);
		setTitle(getResources().getString(R.string.prefs_appearance));
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		for (int i = 0; i < fontViews.length; i++) {
			Spinner sp = (Spinner) findViewById(fontViews[i]);
			try {
				sp.setSelection(Integer.parseInt(pref.getString(fontKeys[i], fontDefaults[i])));
			} catch (NumberFormatException e) {
				// A stored value that is no index leaves the first entry shown.
			}
		}
		for (int i = 0; i < colorViews.length; i++) {
			((EditText) findViewById(colorViews[i])).setText(String.format("#%08X", pref.getInt(colorKeys[i], colorDefaults[i])));
		}

		findViewById(R.id.button_save).setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					SharedPreferences.Editor ed = pref.edit();
					for (int i = 0; i < colorViews.length; i++) {
						String text = ((EditText) findViewById(colorViews[i])).getText().toString().trim();
						try {
							ed.putInt(colorKeys[i], Color.parseColor(text));
						} catch (IllegalArgumentException e) {
							// Nothing is stored while any colour is not understood.
							Toast.makeText(EditAppearance.this, getResources().getString(i % 2 == 0 ? R.string.appearance_text_color : R.string.appearance_bg_color) + ": " + text, Toast.LENGTH_SHORT).show();
							return;
						}
					}
					for (int i = 0; i < fontViews.length; i++) {
						ed.putString(fontKeys[i], Integer.toString(((Spinner) findViewById(fontViews[i])).getSelectedItemPosition()));
					}
					ed.commit();
					Log.v("===", "=== EditAppearance saved");
					// The main window rereads the settings (reLoadPref from EditPreferences) and
					// repaints.
					GeneralValues.rePaintScreen = true;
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
