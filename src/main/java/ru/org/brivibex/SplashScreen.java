/*
 * Shows the splash layout for about one second on a worker thread, then closes itself and opens
 * FamilyTreeActivityOrg; a touch wakes that thread early.
 */
package ru.org.brivibex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;

public class SplashScreen extends Activity
{

	private static Thread mSplashThread;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		setContentView(R.layout.splash);
		final SplashScreen sPlashScreen = this;
		mSplashThread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// Inside the anonymous Thread, this is mSplashThread itself, so the notifyAll
					// in onTouchEvent on that object ends this wait.
					synchronized (this)
					{
						wait(1000);
					}
				}
				catch (InterruptedException ex)
				{
				}
				finish();

				Intent intent = new Intent();
				intent.setClass(sPlashScreen, FamilyTreeActivityOrg.class);
				startActivity(intent);

			}
		};
		mSplashThread.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Returning false keeps the options menu from showing during the splash.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt)
	{
		if (evt.getAction() == MotionEvent.ACTION_DOWN)
		{
			// a touch ends the splash wait early
			synchronized (mSplashThread)
			{
				mSplashThread.notifyAll();
			}
		}
		return true;
	}
}
