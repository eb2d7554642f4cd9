/*
 * Shows the privacy policy page in a WebView when a network is available, along with an
 * interstitial ad. Pressing back shows the ad if it has loaded, and closing the ad finishes the
 * activity; otherwise back finishes at once. When offline, the activity shows only a toast: no ad
 * is created and no page is loaded.
 */
package world.media.video.mp3.view;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import world.media.video.mp3.R;

public class Activity_Policy extends Activity {

	protected WebView webView;

	/**
	 * Fixed page address that refreshWebView loads every time.
	 */
	private static final String privacyUrl = "http://www.publisher.example/apps/policy/privacy.html";

	InterstitialAd interstitialAd;


	/**
	 * Called only on the online path, so interstitialAd stays null when offline.
	 */
	private void initAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.google_full_id));

		interstitialAd.setAdListener(new  PolicyAdListener(this));
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {

		// The null check covers the offline path, where initAd never ran; when the ad shows,
		// PolicyAdListener finishes the activity after it closes.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_privacy);

		if (isOnline()) {

			initAd();
			webView = (WebView) findViewById(R.id.webView);
			// A plain WebViewClient keeps link taps inside this WebView instead of handing them to
			// a browser.
			webView.setWebViewClient(new WebViewClient());
			// The wide viewport together with overview mode scales the page out to fit the screen
			// width.
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			refreshWebView(webView);
		} else {
			Toast.makeText(getApplicationContext(),
					"Please Check Your Network Connection", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * The view argument is ignored; this always loads privacyUrl into the activity's webView,
	 * which must already be set.
	 */
	public void refreshWebView(View view) {

		webView.loadUrl(privacyUrl);
	}

	static class PolicyAdListener extends AdListener {

		final Activity_Policy policy;

		PolicyAdListener(Activity_Policy policy) {
			this.policy = policy;
		}

		@Override
		public void onAdClosed() {
			// Closing the ad finishes the page, completing the back press that showed it.
			policy.finish();
		}
	}

}
