/*
 * Adds two text lines, father then mother, under the name, birth and death lines that
 * GridSmallAdapter sets up.
 */
package ru.org.brivibex;

import java.util.ArrayList;

import android.content.Context;
import android.content.res.Resources;

/**
 * The grid cell of GridSmallAdapter with father and mother added.
 */
public class GridMiddleAdapter extends GridSmallAdapter {

	public GridMiddleAdapter(Context context, Resources res, ArrayList<String> birth, ArrayList<String> death,
			ArrayList<String> mans, ArrayList<String> gender, ArrayList<String> father, ArrayList<String> mother) {
		super(context, res, birth, death, mans, gender);
		// The order of adds is the line order; getView reads each list at the position of mans.
		fields.add(father);
		fields.add(mother);
	}
}
