package ru.org.brivibex;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Chooses a file or a folder. Extras: "type" 1 = open an existing file, 2 = save (the folder shown
 * plus the name in the edit field, prefilled with "temp"), 3 = pick a folder; "mask" = extensions
 * without the dot (ignoring case, "" lets no file through); "path" = start folder (empty: mainPath,
 * else the storage root). Returns RESULT_OK with "file" = the absolute path (a folder without a
 * trailing separator), or RESULT_CANCELED.
 */
public class FileBrowser extends Activity {
	private int type;
	private String[] mask;
	private File current;
	private final ArrayList<File> items = new ArrayList<File>();
	private ArrayAdapter<String> adapter;
	private TextView pathView;
	private EditText nameEdit;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_browser);
		Intent intent = getIntent();
		type = intent.getIntExtra(GeneralConst.EXT_TYPE, 1);
		mask = intent.getStringArrayExtra(GeneralConst.EXT_MASK);
		String path = intent.getStringExtra(GeneralConst.EXT_PATH);
		if (path == null || path.length() == 0) path = GeneralValues.mainPath;
		if (path.length() == 0) path = Environment.getExternalStorageDirectory().getAbsolutePath();
		Log.v("===", "=== FileBrowser type = " + type + " path = " + path);
		current = new File(path);
		pathView = (TextView) findViewById(R.id.files_path);
		nameEdit = (EditText) findViewById(R.id.files_name);
		nameEdit.setText(intent.getStringExtra(GeneralConst.EXT_TEMP));
		if (type != 2) nameEdit.setVisibility(View.GONE);
		Button ok = (Button) findViewById(R.id.files_ok);
		if (type == 1) ok.setVisibility(View.GONE);
		ok.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					if (type != 2) {
						returnFile(current.getAbsolutePath());
					} else if (nameEdit.getText().length() > 0) {
						returnFile(new File(current, nameEdit.getText().toString()).getAbsolutePath());
					}
				}
		});
		((Button) findViewById(R.id.files_cancel)).setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
		});
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.files_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					File f = items.get(position);
					if (!f.isFile()) {
						current = f;
						fillList();
					} else if (type == 1) {
						returnFile(f.getAbsolutePath());
					} else {
						nameEdit.setText(f.getName());
					}
				}
		});
		fillList();
	}

	/** The way up, then the folders, then the files the mask lets through, by name. */
	private void fillList() {
		items.clear();
		adapter.clear();
		pathView.setText(current.getAbsolutePath());
		if (current.getParentFile() != null) {
			items.add(current.getParentFile());
			adapter.add(getResources().getString(R.string.files_up));
		}
		listFolder(current, mask, items, adapter);
	}

	/**
	 * Adds the folders of dir, then its files whose extension is in mask (ignoring case), each by
	 * name, to items and adapter. Also lists PersonMediaActivity's folders.
	 */
	static void listFolder(File dir, String[] mask, ArrayList<File> items, ArrayAdapter<String> adapter) {
		File[] files = dir.listFiles();
		if (files == null) files = new File[0];
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		for (File f : files) {
			if (f.isDirectory()) {
				items.add(f);
				adapter.add(f.getName() + File.separator);
			}
		}
		for (File f : files) {
			if (f.isFile() && inMask(f.getName(), mask)) {
				items.add(f);
				adapter.add(f.getName());
			}
		}
	}

	private static boolean inMask(String name, String[] mask) {
		for (String m : mask) {
			if (m.length() > 0 && name.regionMatches(true, name.length() - m.length() - 1, "." + m, 0, m.length() + 1)) return true;
		}
		return false;
	}

	private void returnFile(String file) {
		Log.v("===", "=== FileBrowser file = " + file);
		Intent intent = new Intent();
		intent.putExtra(GeneralConst.EXT_FILE, file);
		setResult(RESULT_OK, intent);
		finish();
	}
}
