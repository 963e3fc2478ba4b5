package core;

import android.app.ProgressDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of TreesAllActivity: dismisses the screen's progress dialog once the page has
 * loaded.
 */
public class ProgressWebViewClient extends WebViewClient {

	private final ProgressDialog progressDialog;

	public ProgressWebViewClient(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
