package ru.org.brivibex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: Robolectric is the host. Starts the launcher activity (SplashScreen) the way Android starts it, lets it
 * hand over to the main screen with the data folder given on the command line set through the app's own folder
 * setting, prints the window title and each grid row, and saves a PNG of the main window. No test.
 */
public class AppStart {

	public static void main(String[] args) {
		System.setProperty("start.dir", new File(args[0]).getAbsolutePath());
		Result result = new JUnitCore().run(Host.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Host {

		@Test
		public void start() throws Exception {
			String dir = System.getProperty("start.dir");
			new File(dir).mkdirs();
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(GeneralConst.PREF_DIRDEFAULT, dir).commit();
			// Android runs the app's AsyncTasks on its own threads; here they run in turn.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

			// The launcher entry of the manifest, as Android starts it.
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			Intent next = null;
			for (int i = 0; i < 100 && next == null; i++) {
				Thread.sleep(50);
				next = shadowOf(splash).getNextStartedActivity();
			}
			FamilyTreeActivityOrg main = Robolectric.buildActivity(FamilyTreeActivityOrg.class, next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();

			System.out.println("Title: " + main.getTitle());
			GridView grid = (GridView) main.findViewById(R.id.gridView1);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				System.out.println("Row " + (i + 1) + ": " + texts(grid.getAdapter().getView(i, null, grid)));
			}

			View decor = main.getWindow().getDecorView();
			decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File(dir, "main_screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen: " + png.getAbsolutePath());
		}

		/** The texts a grid cell shows, its lines joined by " | ". */
		private static String texts(View view) {
			if (view instanceof TextView) {
				return ((TextView) view).getText().toString().trim().replace("\n", " | ");
			}
			StringBuilder sb = new StringBuilder();
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					String text = texts(group.getChildAt(i));
					if (text.length() > 0) {
						sb.append(sb.length() > 0 ? " | " : "").append(text);
					}
				}
			}
			return sb.toString();
		}
	}
}
