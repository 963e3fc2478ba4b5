package ru.org.brivibex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * Name editor (request 1007). Gets "fio" and "familys"; edits the name as surname, given name and
 * patronymic, the parts GeneralUtils.OneName/TwoName/TreName read, and the list of family names.
 * Save returns RESULT_OK with "fio" (the parts joined by spaces) and "familys" (joined by ':').
 */
public class FIOActivity extends Activity {

	private EditText mSurname, mGiven, mPatronymic, mFamily;
	private Spinner mFamilys;
	private ArrayList<String> aFamilys;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fio_view);
		setTitle(getResources().getString(R.string.field_name));

		mSurname = findViewById(R.id.fio_surname);
		mGiven = findViewById(R.id.fio_given);
		mPatronymic = findViewById(R.id.fio_patronymic);
		mFamily = findViewById(R.id.fio_family);
		mFamilys = findViewById(R.id.fio_familys);
		mSurname.setFilters(new InputFilter[] { new MansInputFilter() });
		mGiven.setFilters(new InputFilter[] { new MansInputFilter() });
		mPatronymic.setFilters(new InputFilter[] { new MansInputFilter() });
		mFamily.setFilters(new InputFilter[] { new DataInputFilter() });

		Bundle extras = getIntent().getExtras();
		// Split like OneName/TwoName/TreName; words past the third stay in the patronymic field so
		// no part of a longer name is lost.
		String[] parts = extras.getString("fio", "").split(" ", 3);
		mSurname.setText(parts[0]);
		mGiven.setText(parts.length > 1 ? parts[1] : "");
		mPatronymic.setText(parts.length > 2 ? parts[2] : "");

		aFamilys = new ArrayList<>();
		for (String str : extras.getString("familys", "").split(GeneralConst.rzd2)) {
			if (str.trim().length() > 0) {
				aFamilys.add(str);
			}
		}
		setFamilys();

		findViewById(R.id.fio_family_plus).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String str = mFamily.getText().toString().trim();
				if (str.length() > 0 && !aFamilys.contains(str)) {
					aFamilys.add(str);
					setFamilys();
					mFamilys.setSelection(aFamilys.size() - 1);
				}
				mFamily.setText("");
			}
		});

		findViewById(R.id.fio_family_minus).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (aFamilys.size() > 0) {
					aFamilys.remove(mFamilys.getSelectedItemPosition());
					setFamilys();
				}
			}
		});

		Button btnSave = findViewById(R.id.button_save);
		btnSave.setText(R.string.menu_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trailing spaces are cut, inner empty parts keep their place: surname and
				// patronymic without a given name give "Surname  Patronymic".
				String fio = (mSurname.getText().toString().trim() + " "
						+ mGiven.getText().toString().trim() + " "
						+ mPatronymic.getText().toString().trim()).replaceAll(" +$", "");
				String familys = "";
				for (String str : aFamilys) {
					familys = familys.length() > 0 ? familys + GeneralConst.rzd2 + str : str;
				}
				Log.v("===", "=== FIOActivity = " + fio + " / " + familys);
				Intent intent = new Intent();
				intent.putExtra("fio", fio);
				intent.putExtra("familys", familys);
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

	private void setFamilys() {
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, aFamilys);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mFamilys.setAdapter(arrayAdapter);
	}
}
