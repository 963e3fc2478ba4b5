package ru.org.brivibex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Screen for editing a person: the entry form of PersonNewActivity filled from the caller's 18
 * extras. Save returns RESULT_OK with the same extras, Delete returns resultCode 1, and the menu
 * opens the person's views.
 */
public class PersonEditActivity extends PersonNewActivity {

	/** The name the person is stored under; the views and the photo are found by it. */
	private String sMans;
	private ArrayList<String> lFather, lMother, lSpouse, lWeddin, lPlacew;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		sMans = extras.getString("mans");
		Log.v("===", "=== PersonEditActivity " + sMans);
		setTitle(sMans);

		fill(R.id.edit_mans, "mans");
		fill(R.id.edit_birth, "birth");
		fill(R.id.edit_death, "death");
		fill(R.id.edit_placeb, "placeb");
		fill(R.id.edit_placed, "placed");
		fill(R.id.edit_nati, "nati");
		fill(R.id.edit_occu, "occu");
		fill(R.id.edit_placel, "placel");
		fill(R.id.edit_call, "call");
		fill(R.id.edit_email, "email");
		fill(R.id.edit_placet, "placet");
		fill(R.id.edit_educ, "educat");
		fill(R.id.edit_reli, "relig");
		mFamilys = extras.getString("familys");
		((Spinner) findViewById(R.id.edit_gender)).setSelection(Math.max(0,
				Arrays.asList(textGender).indexOf(extras.getString("gender"))));

		lFather = split(extras.getString("father"));
		lMother = split(extras.getString("mother"));
		for (String s : lFather) {
			SubPlusFather(s);
		}
		for (String s : lMother) {
			SubPlusMother(s);
		}
		// Each spouse is "name", "name±date" or "name±date±place"; the form keeps the three parts
		// in the parallel lists aSpouse, aWeddin and aPlacew.
		for (String s : split(extras.getString("spouse"))) {
			String[] part = (s + GeneralConst.rzd3 + GeneralConst.rzd3).split(GeneralConst.rzd3, -1);
			aSpouse.add(part[0]);
			aWeddin.add(part[1]);
			aPlacew.add(part[2]);
		}
		lSpouse = new ArrayList<>(aSpouse);
		lWeddin = new ArrayList<>(aWeddin);
		lPlacew = new ArrayList<>(aPlacew);
		if (aSpouse.size() > 0) {
			// The spinner shows aSpouse through the form's adapter; the wedding fields show slot 0.
			// isDel keeps the selection event from writing the empty fields into a slot.
			isDel = true;
			Spinner spouse = findViewById(R.id.edit_spouse);
			((ArrayAdapter<?>) spouse.getAdapter()).notifyDataSetChanged();
			spouse.setSelection(0);
			((EditText) findViewById(R.id.edit_wedding)).setText(aWeddin.get(0));
			((EditText) findViewById(R.id.edit_placew)).setText(aPlacew.get(0));
			iSpouse = 0;
			isDel = false;
		}

		File foto = new File(GeneralValues.fotoPath + sMans + ".jpg");
		if (foto.exists() && (bmp = GeneralImage.getResizedBitmap(foto.getPath(), 128, 128, 1)) != null) {
			isFoto = true;
			int position = ((Spinner) findViewById(R.id.edit_gender)).getSelectedItemPosition();
			int color = position == 1 ? getResources().getColor(R.color.person_father)
					: position == 2 ? getResources().getColor(R.color.person_mother) : Color.WHITE;
			if (((EditText) findViewById(R.id.edit_death)).length() > 0) {
				((ImageView) findViewById(R.id.imageView1)).setImageBitmap(GeneralUtils.getRoundedCornerBitmap(
						GeneralImage.getResizedBitmap(bmp, 256, 256), Color.BLACK, 7));
			} else {
				((ImageView) findViewById(R.id.imageView1)).setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, color, 1));
			}
		}
	}

	private void fill(int id, String key) {
		((EditText) findViewById(id)).setText(getIntent().getStringExtra(key));
	}

	/** "a:b" gives [a, b], an empty text an empty list. */
	private static ArrayList<String> split(String s) {
		ArrayList<String> list = new ArrayList<>();
		if (s != null && s.length() > 0) {
			list.addAll(Arrays.asList(s.split(GeneralConst.rzd2)));
		}
		return list;
	}

	private String name() {
		return ((EditText) findViewById(R.id.edit_mans)).getText().toString();
	}

	/** The person's own name, in any case, is not a duplicate. */
	@Override
	public boolean IsPerson() {
		return !name().equalsIgnoreCase(sMans) && super.IsPerson();
	}

	/**
	 * On a new name the photo moves with the person; the main screen moves the other files. A
	 * photo removed on this visit is not moved. The form writes only a photo picked on this visit:
	 * the one on file stays as it is, not the 128-pixel copy shown here.
	 */
	@Override
	public void SaveInformation() {
		if (IsPerson()) {
			return;
		}
		File foto = new File(GeneralValues.fotoPath + sMans + ".jpg");
		if (!name().equals(sMans)) {
			if (isDelFoto) {
				foto.delete();
			} else {
				foto.renameTo(new File(GeneralValues.fotoPath + name() + ".jpg"));
			}
		}
		if (!isNewFoto) {
			isFoto = false;
		}
		super.SaveInformation();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, GeneralConst.IDM_TREE, Menu.NONE, getResources().getString(R.string.label_tree)).setIcon(R.drawable.icon);
		menu.add(Menu.NONE, GeneralConst.IDM_GENR, Menu.NONE, getResources().getString(R.string.label_genr)).setIcon(R.drawable.avatar16);
		menu.add(Menu.NONE, GeneralConst.IDM_FOTO, Menu.NONE, getResources().getString(R.string.label_foto)).setIcon(R.drawable.ic_menu_gallery);
		menu.add(Menu.NONE, GeneralConst.IDM_KINO, Menu.NONE, getResources().getString(R.string.label_kino)).setIcon(R.drawable.ic_menu_instagram);
		menu.add(Menu.NONE, GeneralConst.IDM_FILE, Menu.NONE, getResources().getString(R.string.label_file)).setIcon(R.drawable.ic_menu_save);
		menu.add(Menu.NONE, GeneralConst.IDM_RICH, Menu.NONE, getResources().getString(R.string.label_rich)).setIcon(R.drawable.ic_menu_edit);
		menu.add(Menu.NONE, GeneralConst.IDM_DELE, Menu.NONE, getResources().getString(R.string.menu_dele)).setIcon(R.drawable.ic_menu_delete);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The views read the person at GeneralValues.selectView, which the main screen set to
		// this row, and its stored name in "mans".
		Intent intent = new Intent();
		intent.putExtra("mans", sMans);
		switch (item.getItemId()) {
		case GeneralConst.IDM_TREE:
			// The same settings pick the screen as on the main screen's tree button.
			if (GeneralValues.typeFormatTree == 0) {
				if (GeneralValues.typeViewTree == 0)
					intent.setClass(this, TreePersonActivity.class);
				else if (GeneralValues.typeViewTree == 1)
					intent.setClass(this, TreeUpPersonActivity.class);
				else if (GeneralValues.typeViewTree == 2)
					intent.setClass(this, RingPersonActivity.class);
				else if (GeneralValues.typeViewTree == 3)
					intent.setClass(this, Tree3DPersonActivity.class);
			} else {
				if (GeneralValues.typeViewTree == 0)
					intent.setClass(this, TreesGPersonActivity.class);
				else if (GeneralValues.typeViewTree == 1)
					intent.setClass(this, TreeGUpPersonActivity.class);
				else if (GeneralValues.typeViewTree == 2)
					intent.setClass(this, RingPersonActivity.class);
				else if (GeneralValues.typeViewTree == 3)
					intent.setClass(this, TreeG3DPersonActivity.class);
			}
			break;
		case GeneralConst.IDM_GENR:
			intent.putExtras(getIntent());
			intent.putStringArrayListExtra("father", lFather);
			intent.putStringArrayListExtra("mother", lMother);
			intent.putStringArrayListExtra("lstspou", lSpouse);
			intent.putStringArrayListExtra("lstwedd", lWeddin);
			intent.putStringArrayListExtra("lstplcw", lPlacew);
			intent.setClass(this, GenrPersonActivity.class);
			break;
		case GeneralConst.IDM_FOTO:
			intent.putExtra("path", GeneralValues.fotosPath + sMans);
			intent.setClass(this, PersonFotoActivity.class);
			break;
		case GeneralConst.IDM_KINO:
			intent.putExtra("path", GeneralValues.videoPath + sMans);
			intent.setClass(this, PersonKinoActivity.class);
			break;
		case GeneralConst.IDM_FILE:
			intent.putExtra("path", GeneralValues.filesPath + sMans);
			intent.setClass(this, PersonFileActivity.class);
			break;
		case GeneralConst.IDM_RICH:
			intent.putExtra("path", GeneralValues.textPath + sMans + ".txt");
			intent.setClass(this, PersonRichActivity.class);
			break;
		case GeneralConst.IDM_DELE:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.msg_del_person) + sMans);
			builder.setPositiveButton(getResources().getString(R.string.menu_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// 1, not GeneralConst.RESULT_DEL: that equals RESULT_OK, which the main screen
					// reads as a save.
					setResult(1);
					finish();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.menu_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.setCancelable(false);
			builder.show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		startActivityForResult(intent, item.getItemId());
		return true;
	}
}
