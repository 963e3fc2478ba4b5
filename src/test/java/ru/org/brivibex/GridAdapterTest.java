/*
 * Checks that the small, middle and large grid adapters each build a cell as a LinearLayout whose
 * first child is an ImageView and whose second is a TextView listing the person's fields one per
 * line. Each larger size appends its extra fields after those of the smaller one. The adapters
 * take parallel lists indexed by position, so every list here has four entries. The picture is the
 * person's photo when one exists in GeneralValues.fotoPath, and otherwise a drawable picked by
 * gender.
 */
package ru.org.brivibex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main grid cells: photo before the gender picture, and the fields of each size in order. */
@RunWith(RobolectricTestRunner.class)
public class GridAdapterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds a four-entry column that lines up with the four names: the value sits at position 0
	 * for Ann and is empty for Bob, Eve and Kim.
	 */
	private static ArrayList<String> row0(String value) {
		return new ArrayList<String>(Arrays.asList(value, "", "", ""));
	}

	private static LinearLayout cell(BaseAdapter adapter, int position) {
		return (LinearLayout) adapter.getView(position, null, null);
	}

	/**
	 * Reads only Ann's cell at position 0, which is the only row whose fields are filled.
	 */
	private static String text(BaseAdapter adapter) {
		return ((TextView) cell(adapter, 0).getChildAt(1)).getText().toString();
	}

	/**
	 * Returns the resource id Robolectric recorded when the drawable was made, so gender pictures
	 * are compared by id rather than by pixels.
	 */
	private static int picture(BaseAdapter adapter, int position) {
		return shadowOf(((ImageView) cell(adapter, position).getChildAt(0)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void cellsShowPictureAndFields() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		String female = c.getString(R.string.gender_female);
		// Points the photo folder at the temporary directory, where only Ann.jpg is written, so
		// the other three people fall back to their gender pictures.
		GeneralValues.fotoPath = tmp.getRoot() + "/";
		FileOutputStream out = new FileOutputStream(tmp.newFile("Ann.jpg"));
		Bitmap.createBitmap(512, 384, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ArrayList<String> mans = new ArrayList<String>(Arrays.asList("Ann", "Bob", "Eve", "Kim"));
		// Kim's gender matches neither string and so gets the empty picture.
		ArrayList<String> gender = new ArrayList<String>(Arrays.asList(female, c.getString(R.string.gender_male), female, "?"));
		ArrayList<String> birth = row0("1900"), death = row0("1980"), father = row0("Tom"), mother = row0("Mia");

		assertEquals("Ann\n1900\n1980", text(new GridSmallAdapter(c, c.getResources(), birth, death, mans, gender)));
		assertEquals("Ann\n1900\n1980\nTom\nMia",
				text(new GridMiddleAdapter(c, c.getResources(), birth, death, mans, gender, father, mother)));
		GridLargeAdapter large = new GridLargeAdapter(c, c.getResources(), birth, death, row0("Riga"), row0("Oslo"),
				mans, gender, father, mother, row0("Latvian"), row0("Baker"));
		assertEquals("Ann\n1900\n1980\nTom\nMia\nRiga\nOslo\nLatvian\nBaker", text(large));

		// Ann's photo wins over her gender picture and comes scaled down.
		Bitmap foto = ((BitmapDrawable) ((ImageView) cell(large, 0).getChildAt(0)).getDrawable()).getBitmap();
		// The 512-pixel-wide JPEG comes back 128 wide, a quarter of its size.
		assertEquals(128, foto.getWidth());
		assertEquals(R.drawable.male, picture(large, 1));
		assertEquals(R.drawable.female, picture(large, 2));
		assertEquals(R.drawable.empty, picture(large, 3));
	}
}
