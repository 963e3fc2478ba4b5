/*
 * Month calendar of the persons' birthdays. It opens on the current month, steps to the previous
 * or next month, marks the days on which a person was born and lists "birth - name" for the chosen
 * day, as the reminder does. The shown month lives in GeneralValues (year, month from 0, day,
 * day1, longmonth); the grid starts with the swek headers, Monday first.
 */
package ru.org.brivibex;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/** Основной поток: календарь дней рождения */
public class CalendarActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** Index is the day of the shown month (0 unused); true when a person was born on it. */
	private boolean[] birthDays = new boolean[32];
	private ArrayList<String> cells = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView textMonth, textDay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("===", "=== CalendarActivity onCreate");
		setContentView(R.layout.calendar_view);
		setTitle(getResources().getString(R.string.label_caln));
		textMonth = (TextView) findViewById(R.id.cal_month);
		textDay = (TextView) findViewById(R.id.cal_day);
		findViewById(R.id.cal_prev).setOnClickListener(this);
		findViewById(R.id.cal_next).setOnClickListener(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cells) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				int d = dayAt(position);
				boolean mark = (d > 0) && birthDays[d];
				tv.setTypeface(null, mark ? Typeface.BOLD : Typeface.NORMAL);
				tv.setBackgroundColor(mark ? Color.YELLOW : Color.TRANSPARENT);
				return tv;
			}
		};
		GridView gridView = (GridView) findViewById(R.id.cal_grid);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		Calendar c = Calendar.getInstance();
		GeneralValues.year = c.get(Calendar.YEAR);
		GeneralValues.month = c.get(Calendar.MONTH);
		GeneralValues.day = c.get(Calendar.DAY_OF_MONTH);
		showMonth();
	}

	@Override
	public void onClick(View v) {
		// Stepping leaves no day chosen.
		GeneralValues.month += (v.getId() == R.id.cal_next) ? 1 : -1;
		if (GeneralValues.month < 0) {
			GeneralValues.month = 11;
			GeneralValues.year--;
		} else if (GeneralValues.month > 11) {
			GeneralValues.month = 0;
			GeneralValues.year++;
		}
		GeneralValues.day = 0;
		showMonth();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (dayAt(position) > 0) {
			GeneralValues.day = dayAt(position);
			showDay();
		}
	}

	/** Day of month shown at a grid position, 0 for the headers and the blanks before day 1. */
	private int dayAt(int position) {
		return Math.max(0, position - 7 - GeneralValues.day1 + 1);
	}

	/** Day of the shown month on which person i was born, else 0. */
	private int birthDay(int i) {
		Date date = GeneralUtils.getStringDate(GeneralValues.listBirth.get(i));
		// Only a full three-part date counts, as in the reminder; a year the yyyyMMdd parse cannot
		// read (e.g. "50") gives null.
		if (GeneralValues.isFalidDate && (date != null) && (date.getMonth() == GeneralValues.month))
			return date.getDate();
		return 0;
	}

	private void showMonth() {
		int y = GeneralValues.year;
		GeneralValues.longmonth = new int[] { 31, ((y % 4 == 0) && (y % 100 != 0)) || (y % 400 == 0) ? 29 : 28,
				31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		Calendar c = Calendar.getInstance();
		c.set(y, GeneralValues.month, 1);
		// Monday first: Calendar.MONDAY (2) gives 0, Calendar.SUNDAY (1) gives 6.
		GeneralValues.day1 = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		birthDays = new boolean[32];
		for (int i = 0; i < GeneralValues.listMans.size(); i++)
			birthDays[birthDay(i)] = true;
		cells.clear();
		for (String s : GeneralValues.swek)
			cells.add(s);
		for (int i = 0; i < GeneralValues.day1; i++)
			cells.add("");
		for (int i = 1; i <= GeneralValues.longmonth[GeneralValues.month]; i++)
			cells.add(Integer.toString(i));
		adapter.notifyDataSetChanged();
		textMonth.setText(GeneralValues.smonth[GeneralValues.month] + " " + y);
		Log.v("===", "=== CalendarActivity showMonth " + GeneralValues.month + "." + y);
		showDay();
	}

	private void showDay() {
		String text = "";
		if (GeneralValues.day > 0) {
			text = GeneralValues.sweek[(GeneralValues.day1 + GeneralValues.day - 1) % 7] + ", " + GeneralValues.day
					+ " " + GeneralValues.smonth[GeneralValues.month] + " " + GeneralValues.year + "\n\n";
			for (int i = 0; i < GeneralValues.listMans.size(); i++)
				if (birthDay(i) == GeneralValues.day)
					text = text + GeneralValues.listBirth.get(i) + " - " + GeneralValues.listMans.get(i) + "\n";
		}
		textDay.setText(text);
	}
}
