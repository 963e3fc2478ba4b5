package ru.org.brivibex;

import java.io.File;
import java.util.ArrayList;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One grid cell a person: the photo foto/<name>.jpg, or else the male/female/empty picture, and
 * under it the fields one a line in the main font. GridMiddleAdapter and GridLargeAdapter add
 * their lists to fields.
 */
public class GridSmallAdapter extends BaseAdapter {
	private Context context;
	private Resources res;
	private ArrayList<String> mans;
	private ArrayList<String> gender;
	/** Lists shown one a line, in this order. */
	protected ArrayList<ArrayList<String>> fields = new ArrayList<ArrayList<String>>();

	public GridSmallAdapter(Context context, Resources res, ArrayList<String> birth, ArrayList<String> death,
			ArrayList<String> mans, ArrayList<String> gender) {
		this.context = context;
		this.res = res;
		this.mans = mans;
		this.gender = gender;
		fields.add(mans);
		fields.add(birth);
		fields.add(death);
	}

	public int getCount() {
		return mans.size();
	}

	public Object getItem(int position) {
		return mans.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout cell = (LinearLayout) convertView;
		if (cell == null) {
			int size = (int) (64 * res.getDisplayMetrics().density);
			cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			cell.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
			TextView text = new TextView(context);
			text.setGravity(Gravity.CENTER_HORIZONTAL);
			// A fixed number of lines keeps the cells of a row the same height.
			text.setLines(fields.size());
			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setTypeface(GeneralUtils.getFontName(GeneralValues.fontnamemain), GeneralUtils.getFontStyle(GeneralValues.fontstylemain));
			text.setTextSize(GeneralUtils.getFontSize(GeneralValues.fontsizemain));
			text.setTextColor(GeneralValues.fontcolormain);
			cell.addView(text);
		}
		ImageView image = (ImageView) cell.getChildAt(0);
		String name = mans.get(position);
		File file = new File(GeneralValues.fotoPath + name + ".jpg");
		if (name.trim().length() > 0 && file.exists()) {
			Log.v("===", "=== GridSmallAdapter foto = " + file);
			// The longer side fits 128 pixels.
			image.setImageBitmap(GeneralImage.getResizedBitmap(file.getPath(), 128, 128, 1));
			// Gender is compared case-insensitively, as in GeneralUtils.SexPerson.
		} else if (gender.get(position).equalsIgnoreCase(res.getString(R.string.gender_male))) {
			image.setImageResource(R.drawable.male);
		} else if (gender.get(position).equalsIgnoreCase(res.getString(R.string.gender_female))) {
			image.setImageResource(R.drawable.female);
		} else {
			image.setImageResource(R.drawable.empty);
		}
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < fields.size(); i++) {
			lines.append(i > 0 ? "\n" : "").append(fields.get(i).get(position));
		}
		((TextView) cell.getChildAt(1)).setText(lines.toString());
		return cell;
	}
}
