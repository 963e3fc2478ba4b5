package ru.org.brivibex;

import java.util.ArrayList;

import android.content.Context;
import android.content.res.Resources;

/**
 * The grid cell of GridMiddleAdapter with places of birth and death, nationality and occupation
 * added.
 */
public class GridLargeAdapter extends GridMiddleAdapter {

	public GridLargeAdapter(Context context, Resources res, ArrayList<String> birth, ArrayList<String> death,
			ArrayList<String> placeb, ArrayList<String> placed, ArrayList<String> mans, ArrayList<String> gender,
			ArrayList<String> father, ArrayList<String> mother, ArrayList<String> nati, ArrayList<String> occu) {
		super(context, res, birth, death, mans, gender, father, mother);
		fields.add(placeb);
		fields.add(placed);
		fields.add(nati);
		fields.add(occu);
	}
}
