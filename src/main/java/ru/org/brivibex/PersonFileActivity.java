package ru.org.brivibex;

import android.app.Activity;

/** Empty screen until the issue that delivers it lands. */
public class PersonFileActivity extends Activity {
}
