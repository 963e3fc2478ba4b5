/*
 * Loads a text file into one EditText styled from the rich-text settings in GeneralValues, and
 * writes the edited text back over that file on Save. The file field set in onCreate is the only
 * link between the two steps, so every Save targets the path given at start. The whole file is
 * buffered as bytes before a single UTF-8 decode, so no multi-byte character is split between
 * reads.
 */
package ru.org.brivibex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Notes editor. Extras: "mans" = title, "path" = the text file (the main screen's notes file or a
 * person's text/<name>.txt), read and written as UTF-8 in the rich-text font and colours. Save
 * (104) writes it back, Back (110) leaves; finishes with RESULT_CANCELED.
 */
public class PersonRichActivity extends Activity {
	private File file;
	private EditText mEditText;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_rich);
		setTitle(getIntent().getStringExtra(GeneralConst.EXT_MANS));
		file = new File(getIntent().getStringExtra(GeneralConst.EXT_PATH));
		Log.v("===", "=== PersonRichActivity file = " + file);
		mEditText = (EditText) findViewById(R.id.rich_edit);
		mEditText.setTypeface(GeneralUtils.getFontName(GeneralValues.fontnamerich), GeneralUtils.getFontStyle(GeneralValues.fontstylerich));
		mEditText.setTextSize(GeneralUtils.getFontSize(GeneralValues.fontsizerich));
		mEditText.setTextColor(GeneralValues.fontcolorrich);
		mEditText.setBackgroundColor(GeneralValues.bgcolorrich);
		try {
			// A missing file is not an error: the editor starts empty, and the first Save creates
			// the file as long as its folder exists.
			if (file.exists()) {
				InputStream in = new FileInputStream(file);
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				GeneralUtils.copyStream(in, text);
				in.close();
				// Decoding as UTF-8 matches the writer in the Save branch, so text saved here
				// reads back unchanged.
				mEditText.setText(new String(text.toByteArray(), StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, GeneralConst.IDM_SAVE, Menu.NONE, getResources().getString(R.string.menu_save)).setIcon(R.drawable.ic_menu_save);
		menu.add(Menu.NONE, GeneralConst.IDM_EXIT, Menu.NONE, getResources().getString(R.string.menu_back)).setIcon(R.drawable.ic_menu_revert);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case GeneralConst.IDM_SAVE:
			try {
				// FileOutputStream truncates the file first, so Save replaces the whole contents
				// with the editor text instead of appending to it.
				Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
				out.write(mEditText.getText().toString());
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				// The message adds the file's full path, not just its name as PersonMediaActivity
				// does.
				Toast.makeText(this, getResources().getString(R.string.msg_unable_save_file) + file, Toast.LENGTH_SHORT).show();
			}
			break;
			case GeneralConst.IDM_EXIT:
			finish();
			break;
		}
		return true;
	}
}
