package ru.org.brivibex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Place editor (request 1006). Gets "caseplace" (GeneralConst.CASE_PLACE*, handed back as it came)
 * and "locationmap", the place text that may end in "[lat|lon]". The text and both coordinates can
 * be edited and shown in a map app. Save returns RESULT_OK with "caseplace" and "locationmap",
 * "text[lat|lon]" when both numbers are given, else the text alone.
 */
public class MapViewActivity extends Activity {

	private EditText mText, mLat, mLon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view);
		setTitle(getResources().getString(R.string.map_title));

		mText = findViewById(R.id.map_text);
		mLat = findViewById(R.id.map_lat);
		mLon = findViewById(R.id.map_lon);
		mText.setFilters(new InputFilter[] { new DataInputFilter() });

		final int casePlace = getIntent().getIntExtra("caseplace", 0);
		String place = getIntent().getStringExtra("locationmap");
		if (place == null) {
			place = "";
		}
		// "Riga[56.95|24.1]" gives the text "Riga", latitude 56.95 and longitude 24.1.
		String[] parts = splitPlace(place);
		if (parts != null) {
			mLat.setText(parts[1]);
			mLon.setText(parts[2]);
			place = parts[0];
		}
		mText.setText(place);

		Button btnShow = findViewById(R.id.map_show);
		btnShow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String geo = geoUri(mText.getText().toString(), isCoordinates()
						? mLat.getText().toString().trim() + "," + mLon.getText().toString().trim() : null);
				Log.v("===", "=== MapViewActivity = " + geo);
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geo)));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(MapViewActivity.this, geo, Toast.LENGTH_SHORT).show();
				}
			}
		});

		Button btnSave = findViewById(R.id.button_save);
		btnSave.setText(R.string.menu_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String locationmap = mText.getText().toString();
				if (isCoordinates()) {
					locationmap = locationmap + GeneralConst.rzd5 + mLat.getText().toString().trim()
							+ GeneralConst.rzd7 + mLon.getText().toString().trim() + GeneralConst.rzd6;
				}
				Intent intent = new Intent();
				intent.putExtra("caseplace", casePlace);
				intent.putExtra("locationmap", locationmap);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		Button btnCancel = findViewById(R.id.button_cancel);
		btnCancel.setText(R.string.menu_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Splits a place text that ends in [lat|lon] into the text before the bracket and the two
	 * trimmed numbers; null when it has no such end. Also read by GlobAllActivity.
	 */
	static String[] splitPlace(String place) {
		int first = place.lastIndexOf(GeneralConst.rzd5);
		int mids = place.lastIndexOf(GeneralConst.rzd7);
		if (first != -1 && first < mids && place.endsWith(GeneralConst.rzd6)) {
			return new String[] { place.substring(0, first), place.substring(first + 1, mids).trim(),
					place.substring(mids + 1, place.length() - 1).trim() };
		}
		return null;
	}

	/** The geo: link of a place: at "lat,lon" when given, else searched by its name. */
	static String geoUri(String place, String latLon) {
		return latLon == null ? "geo:0,0?q=" + Uri.encode(place)
				: "geo:" + latLon + "?q=" + latLon + "(" + Uri.encode(place) + ")";
	}

	private boolean isCoordinates() {
		return mLat.getText().toString().trim().length() > 0
				&& mLon.getText().toString().trim().length() > 0;
	}
}
