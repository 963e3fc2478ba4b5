/*
 * Checks the three media folder screens and the notes editor by building each one with the "mans"
 * and "path" extras the other screens pass, over files made in a temporary folder. Each folder
 * screen lists subfolders and the files that match its own extensions. The tests drive these
 * screens through item clicks, long clicks with a confirm dialog, and menu items, and follow the
 * add path through a real FileBrowser whose result is handed back by hand. The notes test writes
 * through the editor and reads the saved file back with the generations screen's loader.
 */
package ru.org.brivibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The photo, video and file folders and the notes editor, started as the main and edit screens start them. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;

	@Before
	public void setUp() throws Exception {
		dir = tmp.newFolder("Anna");
		// The file browser opened by Add starts from this static path, which is why the file to
		// pick is made in the temporary root.
		GeneralValues.dlgPath = tmp.getRoot().getAbsolutePath();
	}

	/**
	 * Builds the screen through create, start and resume, with the person name and the folder or
	 * file path it reads.
	 */
	private <T extends Activity> T open(Class<T> screen, String mans, File path) {
		Intent intent = new Intent();
		intent.putExtra("mans", mans);
		intent.putExtra("path", path.getAbsolutePath());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static File touch(File folder, String name) throws Exception {
		File f = new File(folder, name);
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f;
	}

	private static List<String> entries(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.media_list);
		List<String> names = new ArrayList<String>();
		// Entries are the adapter's strings as shown, with a trailing slash on folders.
		for (int i = 0; i < list.getCount(); i++) names.add((String) list.getItemAtPosition(i));
		return names;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.media_list);
	}

	/** Menu Add (101) starts FileBrowser type 1 with the screen's mask; the file picked there is copied. */
	private static void add(Activity a, File picked) {
		// clickMenuItem returns true only if the screen handled the item.
		assertTrue(shadowOf(a).clickMenuItem(101));
		Intent dlg = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(FileBrowser.class.getName(), dlg.getComponent().getClassName());
		// Builds the browser from the very intent the screen started, so it lists files with the
		// mask the screen put in that intent.
		FileBrowser fb = Robolectric.buildActivity(FileBrowser.class, dlg).setup().get();
		ListView files = (ListView) fb.findViewById(R.id.files_list);
		for (int i = 0; i < files.getCount(); i++)
			if (picked.getName().equals(files.getItemAtPosition(i))) files.performItemClick(null, i, 0);
		// Hands the browser's result to the screen as if the browser had finished, which triggers
		// the copy.
		shadowOf(a).receiveResult(dlg, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());
	}

	private static Intent openEntry(Activity a, String entry) {
		list(a).performItemClick(null, entries(a).indexOf(entry), 0);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void longClick(Activity a, String entry) {
		ListView l = list(a);
		// Calls the listener directly with the entry's position; a missing entry gives position
		// -1.
		l.getOnItemLongClickListener().onItemLongClick(l, null, entries(a).indexOf(entry), 0);
	}

	@Test
	public void photoFolderListsAddsDeletesAndOpens() throws Exception {
		touch(dir, "a.jpg");
		touch(dir, "trip/b.JPG");
		File picked = touch(tmp.getRoot(), "new.png");
		PersonFotoActivity a = open(PersonFotoActivity.class, "Anna", dir);
		assertEquals("Anna", ((TextView) a.findViewById(R.id.media_title)).getText().toString());
		// Folders come before files, and the upper-case extension in the subfolder still counts as
		// a photo.
		assertEquals(Arrays.asList("trip/", "a.jpg"), entries(a));
		// A subfolder opens inside the screen; back goes up, then leaves.
		list(a).performItemClick(null, 0, 0);
		// The title gains the subfolder name after a slash.
		assertEquals("Anna/trip", ((TextView) a.findViewById(R.id.media_title)).getText().toString());
		assertEquals(Arrays.asList("b.JPG"), entries(a));
		// Back inside a subfolder returns to its parent and keeps the screen open.
		a.onBackPressed();
		assertEquals(Arrays.asList("trip/", "a.jpg"), entries(a));
		assertFalse(a.isFinishing());

		add(a, picked);
		assertTrue(new File(dir, "new.png").isFile());
		// The picked file is copied, not moved, into the person's folder and appears in name
		// order.
		assertEquals(Arrays.asList("trip/", "a.jpg", "new.png"), entries(a));

		longClick(a, "a.jpg");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog message is the delete text followed by the file name; the file is removed
		// only after the positive button.
		assertEquals(a.getString(R.string.msg_del_foto) + "a.jpg", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(dir, "a.jpg").exists());
		assertEquals(Arrays.asList("trip/", "new.png"), entries(a));

		// Opening a file starts a view intent with a content URI from the app's provider and
		// grants read access, rather than passing a file path.
		Intent view = openEntry(a, "new.png");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("androidx.multidex.provider", view.getData().getAuthority());
		assertTrue(view.getData().getPath().endsWith("/Anna/new.png"));
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Back at the top folder finishes the screen with RESULT_CANCELED.
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void videoAndFileFolders() throws Exception {
		// A person without a video folder yet: adding creates it.
		File video = new File(dir, "video");
		// The path does not exist yet, so the list starts empty.
		PersonKinoActivity k = open(PersonKinoActivity.class, "Anna", video);
		assertEquals(Arrays.asList(), entries(k));
		add(k, touch(tmp.getRoot(), "clip.mp4"));
		// Adding creates the missing folder before copying into it.
		assertTrue(new File(video, "clip.mp4").isFile());
		assertTrue(openEntry(k, "clip.mp4").getData().getPath().endsWith("/video/clip.mp4"));
		// Saying No keeps the file; Back (110) leaves without a result.
		touch(dir, "cv.pdf");
		PersonFileActivity f = open(PersonFileActivity.class, "Anna", dir);
		longClick(f, "cv.pdf");
		assertEquals(f.getString(R.string.msg_del_file) + "cv.pdf", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The negative button closes the dialog and leaves the file in place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(new File(dir, "cv.pdf").exists());
		assertTrue(shadowOf(f).clickMenuItem(110));
		assertTrue(f.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(f).getResultCode());
	}

	@Test
	public void maskRules() throws Exception {
		// One file for each extension to try; the gif and ged files belong to none of the three
		// kinds.
		for (String n : new String[] { "c.jpeg", "d.png", "v.mp4", "w.3gp", "t.txt", "h.html", "m.htm", "p.pdf", "x.gif", "z.ged" })
			touch(dir, n);
		// Each kind lists its own extensions only.
		assertEquals(Arrays.asList("c.jpeg", "d.png"), entries(open(PersonFotoActivity.class, "", dir)));
		assertEquals(Arrays.asList("v.mp4", "w.3gp"), entries(open(PersonKinoActivity.class, "", dir)));
		// Lists are in name order, so the .html and .htm files sort before the pdf and the txt.
		assertEquals(Arrays.asList("h.html", "m.htm", "p.pdf", "t.txt"), entries(open(PersonFileActivity.class, "", dir)));
	}

	@Test
	public void noteIsSavedForTheGenerationsView() throws Exception {
		// The trailing separator matters because the loader call below builds its path by
		// appending the file name.
		GeneralValues.textPath = new File(tmp.getRoot(), "text").getAbsolutePath() + File.separator;
		File note = touch(new File(GeneralValues.textPath), "Anna.txt");
		Files.write(note.toPath(), "old".getBytes(StandardCharsets.UTF_8));
		// The editor reads its font and colours from these static values; the asserts below
		// require italic style, text size 18, red text and a blue background from them.
		GeneralValues.fontnamerich = "1";
		GeneralValues.fontstylerich = "2";
		GeneralValues.fontsizerich = "3";
		GeneralValues.fontcolorrich = Color.RED;
		GeneralValues.bgcolorrich = Color.BLUE;
		PersonRichActivity r = open(PersonRichActivity.class, "Anna", note);
		EditText edit = (EditText) r.findViewById(R.id.rich_edit);
		assertEquals("old", edit.getText().toString());
		assertEquals(Typeface.ITALIC, edit.getTypeface().getStyle());
		assertEquals(18f, edit.getTextSize(), 0.01f);
		assertEquals(Color.RED, edit.getCurrentTextColor());
		assertEquals(Color.BLUE, ((ColorDrawable) edit.getBackground()).getColor());

		// The angle brackets and the line break test escaping on load, not on save.
		edit.setText("Born in Riga\nTeacher <school 5>");
		// Item 104 saves the text to the path as plain UTF-8, unchanged.
		assertTrue(shadowOf(r).clickMenuItem(104));
		// LoadStringText turns < and > into entities and ends each line with <br>, the last line
		// included.
		assertEquals("Born in Riga\nTeacher <school 5>", new String(Files.readAllBytes(note.toPath()), StandardCharsets.UTF_8));
		// What GenrPersonActivity appends to the person's page.
		assertEquals("Born in Riga<br>Teacher &lt;school 5&gt;<br>",
			Robolectric.buildActivity(GenrPersonActivity.class).get().LoadStringText(GeneralValues.textPath + "Anna.txt"));
		// Item 110 leaves without a result.
		assertTrue(shadowOf(r).clickMenuItem(110));
		assertTrue(r.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(r).getResultCode());

		// A file that cannot be written is reported.
		r = open(PersonRichActivity.class, "Anna", new File(tmp.getRoot(), "missing/Anna.txt"));
		// The parent folder does not exist, so the write fails and a toast starting with the
		// cannot-save text is shown instead.
		shadowOf(r).clickMenuItem(104);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(r.getString(R.string.msg_unable_save_file)));
	}
}
