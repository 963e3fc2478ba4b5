/*
 * The places of all persons, by the kinds the globplace* settings allow (GeneralValues.mapPlace*):
 * birth, wedding (the third ± part of a spouse entry), living, death, burial. Each place is listed
 * once, in name order, with its persons and, where the text ends in [lat|lon], its coordinates.
 * Choosing a place shows it in a map app through a geo: intent.
 */
package ru.org.brivibex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/** Основной поток: места всех персон */
public class GlobAllActivity extends Activity implements AdapterView.OnItemClickListener {

	/** Place name to its persons, in name order, and to its coordinates "lat,lon". */
	private TreeMap<String, ArrayList<String>> persons = new TreeMap<String, ArrayList<String>>();
	private HashMap<String, String> coords = new HashMap<String, String>();
	/** geo: text of each list row */
	private ArrayList<String> geos = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("===", "=== GlobAllActivity onCreate");
		setContentView(R.layout.glob_view);
		setTitle(getResources().getString(R.string.label_glob));

		for (int i = 0; i < GeneralValues.listMans.size(); i++) {
			String name = GeneralValues.listMans.get(i);
			if (GeneralValues.mapPlaceb) addPlace(GeneralValues.listPlaceb.get(i), name);
			if (GeneralValues.mapPlacel) addPlace(GeneralValues.listPlacel.get(i), name);
			if (GeneralValues.mapPlaced) addPlace(GeneralValues.listPlaced.get(i), name);
			if (GeneralValues.mapPlacet) addPlace(GeneralValues.listPlacet.get(i), name);
			// Spouse entries "Name±date±place" joined by ':'; both spouses belong to the wedding place.
			if (GeneralValues.mapPlacew)
				for (String spouse : GeneralValues.listSpouse.get(i).split(GeneralConst.rzd2)) {
					String[] part = spouse.split(GeneralConst.rzd3, -1);
					if (part.length > 2) {
						addPlace(part[2], name);
						addPlace(part[2], part[0].trim());
					}
				}
		}

		ArrayList<String> rows = new ArrayList<String>();
		for (String place : persons.keySet()) {
			String c = coords.get(place);
			rows.add(place + (c == null ? "" : "  " + c) + "\n" + TextUtils.join(", ", persons.get(place)));
			geos.add(MapViewActivity.geoUri(place, c));
		}
		ListView listView = (ListView) findViewById(R.id.glob_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		listView.setOnItemClickListener(this);
	}

	/** Adds a person to a place text that may end in [lat|lon], e.g. "Riga [56.95|24.1]". */
	private void addPlace(String text, String person) {
		String place = text.trim();
		String c = null;
		String[] parts = MapViewActivity.splitPlace(place);
		if (parts != null) {
			c = parts[1] + "," + parts[2];
			// A place given by its coordinates alone keeps them as its name.
			if (parts[0].length() > 0)
				place = parts[0].trim();
		}
		if (place.length() == 0)
			return;
		if (!persons.containsKey(place))
			persons.put(place, new ArrayList<String>());
		if ((c != null) && !coords.containsKey(place))
			coords.put(place, c);
		if ((person.length() > 0) && !persons.get(place).contains(person))
			persons.get(place).add(person);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Log.v("===", "=== GlobAllActivity = " + geos.get(position));
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geos.get(position))));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, geos.get(position), Toast.LENGTH_SHORT).show();
		}
	}
}
