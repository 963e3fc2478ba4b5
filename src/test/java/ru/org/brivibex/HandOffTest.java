/*
 * Checks the hand-off screens, each of which starts, launches one intent and finishes.
 * PrintDialogActivity loads the page from its data Uri into a WebView, and once the page has
 * loaded it hands a job, named after the print extra, to a PrintManager that RecordingPrintManager
 * replaces. MyFacebook and MyTwitter open the store page for their app when it is not installed;
 * otherwise they start an ACTION_SEND targeted at that package. The install helper decides which
 * of these two paths runs by registering the app's launcher activity.
 */
package ru.org.brivibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Print, Facebook and Twitter as the tree views and the main screen start them. */
@RunWith(RobolectricTestRunner.class)
public class HandOffTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs the screen through its full start-up and requires it to finish on its own. It then
	 * returns the intent that the screen launched along the way.
	 */
	private Intent started(Class<? extends Activity> screen, Intent intent) {
		Activity a = Robolectric.buildActivity(screen, intent).setup().get();
		assertTrue(a.isFinishing());
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Registers a launcher activity for the package with Robolectric's package manager, so the
	 * screens find the app installed. Robolectric gives each test a fresh application, so a test
	 * that needs the app must install it itself.
	 */
	private void install(String pkg) {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Main";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launch, info);
	}

	/** Robolectric has no print service: this stand-in records the job handed to it. */
	@Implements(PrintManager.class)
	public static class RecordingPrintManager {
		/**
		 * This field is static so the test can read the job name after the screen has called
		 * print. It holds the last name recorded and stays set across tests.
		 */
		static String jobName;

		@Implementation
		protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
			jobName = name;
			return null;
		}
	}

	@Test
	@Config(shadows = RecordingPrintManager.class)
	public void printHandsThePageToThePrintService() throws Exception {
		File page = tmp.newFile("treeperson.html");
		// The data Uri is the page to print, and the print extra is the name the job must receive.
		Intent intent = new Intent().setDataAndType(Uri.parse("file://" + page), "text/html").putExtra("print", "FamilyTree");
		ActivityController<PrintDialogActivity> c = Robolectric.buildActivity(PrintDialogActivity.class, intent).setup();
		WebView web = (WebView) c.get().findViewById(R.id.print_web);
		assertEquals("file://" + page, shadowOf(web).getLastLoadedUrl());
		// The WebView loads nothing under Robolectric: the page-loaded callback is driven
		// here (and its print adapter comes back null).
		shadowOf(web).getWebViewClient().onPageFinished(web, "file://" + page);
		assertEquals("FamilyTree", RecordingPrintManager.jobName);
		// Back from the print dialog, the screen closes.
		c.pause().resume();
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void facebookSendsPhotoOrTextOrOpensStore() throws Exception {
		// Empty foto and video extras mean there is nothing to attach. Without Facebook installed,
		// the store page for its package opens.
		Intent fb = new Intent().putExtra("foto", "").putExtra("video", "");
		assertEquals("market://details?id=com.facebook.katana", started(MyFacebook.class, fb).getDataString());
		install("com.facebook.katana");
		Intent send = started(MyFacebook.class, fb);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.facebook.katana", send.getPackage());
		assertEquals("text/plain", send.getType());
		// Passing a real file path as foto turns the share into an image whose content Uri is sent
		// as EXTRA_STREAM.
		File jpg = tmp.newFile("tree.jpg");
		send = started(MyFacebook.class, new Intent().putExtra("foto", jpg.getAbsolutePath()).putExtra("video", ""));
		assertEquals("image/*", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("androidx.multidex.provider", stream.getAuthority());
	}

	@Test
	public void twitterSendsText() {
		// The store page when the app is missing comes as for Facebook (MyFacebook.handOff).
		install("com.twitter.android");
		// An empty intent produces a text share whose text is the app_market string.
		Intent send = started(MyTwitter.class, new Intent());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.twitter.android", send.getPackage());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_market), send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
