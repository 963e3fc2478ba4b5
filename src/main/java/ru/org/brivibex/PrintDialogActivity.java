package ru.org.brivibex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads the file given as the Intent data (an .html page or a .jpg) in a WebView and, once loaded,
 * hands it to the print service under the job name in extra "print". The screen finishes when it
 * comes back from the print dialog: finishing earlier would cancel the job.
 */
public class PrintDialogActivity extends Activity {
	private boolean printed = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print_dialog);
		final String jobName = getIntent().getStringExtra("print");
		WebView webView = (WebView) findViewById(R.id.print_web);
		webView.getSettings().setAllowFileAccess(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (printed) return;
				Log.v("===", "=== PrintDialogActivity print " + url);
				PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
				printManager.print(jobName, view.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build());
				printed = true;
			}
		});
		webView.loadUrl(getIntent().getData().toString());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (printed) finish();
	}
}
