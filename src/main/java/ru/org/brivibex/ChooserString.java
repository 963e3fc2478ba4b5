/*
 * Shows a list of strings in a dialog and reports the tapped one through a callback. The
 * constructor keeps the list and the listener, onCreate builds a ListView over that same list, and
 * a tap passes the entry to ready and then closes the dialog.
 */
package ru.org.brivibex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the given names; a tap hands the name to the listener and closes the dialog.
 */
public class ChooserString extends Dialog {

	public interface ReadyListener {
		public void ready(String string);
	}

	private ArrayList<String> names;
	private ReadyListener readyListener;

	public ChooserString(Context context, ArrayList<String> names, ReadyListener readyListener) {
		super(context);
		this.names = names;
		this.readyListener = readyListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(getContext());
		listView.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.v("===", "=== ChooserString = " + names.get(position));
				// The listener is called before dismiss, so one tap gives one ready call and then
				// closes the dialog.
				readyListener.ready(names.get(position));
				dismiss();
			}
		});
		setContentView(listView);
	}
}
