/*
 * Opens main-menu screens the way the main screen does: each test clicks an item, checks the class
 * of the started intent and builds that activity from it. setUp gives the main screen a one-row
 * tree and an owner name and mail in preferences, then empties the list of started activities, so
 * the next started intent comes from the menu click. The cloud test registers a fake installed app
 * so that the share path can find it.
 */
package ru.org.brivibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Main menu items About (109), chat (133), Google Drive (121) and Dropbox (120), started from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;
	private FamilyTreeActivityOrg main;

	@Before
	public void setUp() throws Exception {
		// Background tasks run inline, so loading the tree ends during setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		dir = tmp.newFolder("tree");
		Files.write(new File(dir, "familytree.csv").toPath(),
			"01.02.1950;;Ivan Petrov;;;Male;;;;;;;;;;;;\n".getBytes(StandardCharsets.UTF_8));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString(GeneralConst.PREF_DIRDEFAULT, dir.getAbsolutePath())
			.putString(GeneralConst.PREF_OWNERNAME, "Ivan Petrov")
			.putString(GeneralConst.PREF_OWNERMAIL, "ivan@example.org").commit();
		main = Robolectric.buildActivity(FamilyTreeActivityOrg.class).setup().get();
		// Idling lets the start finish; the empty loop after it discards every activity the start
		// launched, so open() sees only the intent of the clicked item.
		shadowOf(Looper.getMainLooper()).idle();
		while (shadowOf(main).getNextStartedActivity() != null);
	}

	/**
	 * Fails if the item is not handled or if it starts a different screen.
	 */
	private <T extends Activity> T open(int item, Class<T> cls) {
		assertTrue(shadowOf(main).clickMenuItem(item));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	@Test
	public void aboutShowsVersionAndOwner() {
		InfoDialog about = open(GeneralConst.IDM_ABOU, InfoDialog.class);
		// The version text only has to contain the version, not equal it.
		assertTrue(((TextView) about.findViewById(R.id.info_version)).getText().toString().contains("1.0"));
		// Owner name and mail appear on two lines, taken from the preferences set in setUp.
		assertEquals("Ivan Petrov\nivan@example.org", ((TextView) about.findViewById(R.id.info_owner)).getText().toString());
		about.findViewById(R.id.info_market).performClick();
		assertEquals(Uri.parse(about.getString(R.string.app_market)), shadowOf(about).getNextStartedActivity().getData());
		about.findViewById(R.id.button_close).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void chatAppendsMessagesInOrderToTheProtocolFile() throws Exception {
		ChatActivity chat = open(GeneralConst.IDM_CHAT, ChatActivity.class);
		EditText edit = (EditText) chat.findViewById(R.id.chat_edit);
		// The blank message of two spaces is not sent, so only two lines reach the file.
		for (String msg : new String[] { "Hello", "  ", "Bye" }) {
			edit.setText(msg);
			chat.findViewById(R.id.button_send).performClick();
		}
		// The protocol file lives in the tree folder under the default chat name.
		File protocol = new File(dir, chat.getString(R.string.pref_chat_default));
		List<String> lines = Files.readAllLines(protocol.toPath(), StandardCharsets.UTF_8);
		assertEquals(2, lines.size());
		// Each line is a day.month.year hours:minutes:seconds stamp, a space, and the message.
		assertTrue(lines.get(0).matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d Hello"));
		assertTrue(lines.get(1).endsWith(" Bye"));
		String text = new String(Files.readAllBytes(protocol.toPath()), StandardCharsets.UTF_8);
		assertEquals(text, ((TextView) chat.findViewById(R.id.chat_text)).getText().toString());
		// A new chat screen reads the same file, so the shown text survives a reopen.
		chat = open(GeneralConst.IDM_CHAT, ChatActivity.class);
		assertEquals(text, ((TextView) chat.findViewById(R.id.chat_text)).getText().toString());
	}

	/** Installs an app with a launcher screen, so getLaunchIntentForPackage finds it. */
	static ComponentName install(Activity a, String pkg) {
		// The launcher filter is needed as well as the activity, because getLaunchIntentForPackage
		// looks for an ACTION_MAIN activity in the launcher category.
		ComponentName app = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(app, filter);
		return app;
	}

	@Test
	public void driveAndDropboxGetTheDataFile() throws Exception {
		ComponentName drive = install(main, "com.google.android.apps.docs");

		GoogleDriveActivity screen = open(GeneralConst.IDM_GOOG, GoogleDriveActivity.class);
		// The drive screen sends at once and finishes, and its send targets the installed package.
		Intent send = shadowOf(screen).getNextStartedActivity();
		assertTrue(screen.isFinishing());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(drive.getPackageName(), send.getPackage());
		// The stream is a content URI, and querying it must report the data file's name and its
		// exact size in bytes.
		try (Cursor c = main.getContentResolver().query((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("familytree.csv", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertEquals(new File(dir, "familytree.csv").length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
		}

		// With no dropbox app installed, this screen opens its store page and finishes.
		UserActivity dropbox = open(GeneralConst.IDM_DROP, UserActivity.class);
		assertEquals(Uri.parse("market://details?id=com.dropbox.android"), shadowOf(dropbox).getNextStartedActivity().getData());
		assertTrue(dropbox.isFinishing());
	}
}
