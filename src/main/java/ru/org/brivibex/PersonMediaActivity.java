package ru.org.brivibex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

/**
 * Folder screen of PersonFotoActivity, PersonKinoActivity and PersonFileActivity, which give it
 * their masks (extensions without the dot, matched ignoring case as FileBrowser does). Extras:
 * "mans" = title, "path" = folder. Lists the subfolders (opened inside, back goes up) and the
 * files the mask lets through; a click opens a file in the app Android offers, a long click asks
 * to delete it, Add (101) copies a file chosen with FileBrowser into the folder shown. Changes no
 * person data, so it always finishes with RESULT_CANCELED.
 */
public abstract class PersonMediaActivity extends Activity {
	private final int delQuestion;
	private final String[] mask;
	private String mans;
	private File root;
	private File current;
	private final ArrayList<File> items = new ArrayList<File>();
	private ArrayAdapter<String> adapter;
	private TextView titleView;

	protected PersonMediaActivity(int delQuestion, String... mask) {
		this.delQuestion = delQuestion;
		this.mask = mask;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_media);
		mans = getIntent().getStringExtra(GeneralConst.EXT_MANS);
		root = new File(getIntent().getStringExtra(GeneralConst.EXT_PATH));
		current = root;
		Log.v("===", "=== PersonMediaActivity mans = " + mans + " path = " + root);
		setTitle(mans);
		titleView = (TextView) findViewById(R.id.media_title);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.media_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					File f = items.get(position);
					if (f.isDirectory()) {
						current = f;
						fillList();
					} else {
						openFile(f);
					}
				}
		});
		list.setOnItemLongClickListener(
			new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					File f = items.get(position);
					if (f.isDirectory()) return false;
					DeleDialog(f);
					return true;
				}
		});
		fillList();
	}

	/** The folders, then the files the mask lets through, by name. */
	private void fillList() {
		items.clear();
		adapter.clear();
		titleView.setText(mans + current.getAbsolutePath().substring(root.getAbsolutePath().length()));
		FileBrowser.listFolder(current, mask, items, adapter);
	}

	private void openFile(File f) {
		Log.v("===", "=== PersonMediaActivity open = " + f);
		Uri uri = FileProvider.getUriForFile(this, "androidx.multidex.provider", f);
		String ext = f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getResources().getString(R.string.msg_error_loading_file) + f.getName(), Toast.LENGTH_SHORT).show();
		}
	}

	public void DeleDialog(final File f) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(delQuestion) + f.getName());
		builder.setPositiveButton(getResources().getString(R.string.menu_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Log.v("===", "=== PersonMediaActivity delete = " + f);
				f.delete();
				fillList();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.menu_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	/** Back goes up a subfolder, and leaves from "path" itself. */
	@Override
	public void onBackPressed() {
		if (current.equals(root)) {
			super.onBackPressed();
		} else {
			current = current.getParentFile();
			fillList();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, GeneralConst.IDM_NEW, Menu.NONE, getResources().getString(R.string.label_add)).setIcon(R.drawable.ic_menu_add);
		menu.add(Menu.NONE, GeneralConst.IDM_EXIT, Menu.NONE, getResources().getString(R.string.menu_back)).setIcon(R.drawable.ic_menu_revert);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case GeneralConst.IDM_NEW:
			Intent intent = new Intent();
			intent.putExtra(GeneralConst.EXT_TYPE, 1);
			intent.putExtra(GeneralConst.EXT_MASK, mask);
			intent.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
			intent.setClass(this, FileBrowser.class);
			startActivityForResult(intent, GeneralConst.IDM_BROWSE);
			break;
			case GeneralConst.IDM_EXIT:
			finish();
			break;
		}
		return true;
	}

	/** Result from FileBrowser: the chosen file is copied into the folder shown. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != GeneralConst.IDM_BROWSE || resultCode != RESULT_OK) return;
		File src = new File(data.getStringExtra(GeneralConst.EXT_FILE));
		Log.v("===", "=== PersonMediaActivity add = " + src);
		current.mkdirs();
		try {
			File dest = new File(current, src.getName());
			// A file picked in the folder shown is there already: copied onto itself it would be emptied.
			if (!src.getCanonicalFile().equals(dest.getCanonicalFile())) {
				InputStream in = new FileInputStream(src);
				OutputStream out = new FileOutputStream(dest);
				GeneralUtils.copyStream(in, out);
				in.close();
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.msg_unable_save_file) + src.getName(), Toast.LENGTH_SHORT).show();
		}
		fillList();
	}
}
