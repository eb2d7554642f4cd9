/*
 * Shows a full-screen exit page with a grid of other apps' links fetched from a server. The page
 * can end the app or return to the home screen. onCreate checks connectivity and starts
 * ExitLinksTask. On a background thread, the task posts this app's package name, turns the JSON
 * reply into LinkItem entries in exitLinks, and then messages ExitHandler. ExitHandler runs on the
 * main looper and binds the grid to the list. exitLinks is written by the background thread and
 * read by the main thread only after that message, so the fetch must finish before the handler
 * fires.
 */
package world.media.video.mp3.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import world.media.video.mp3.R;
import world.media.video.mp3.data.LinkItem;

@SuppressLint("NewApi")
public class Activity_Exit extends Activity {

	Button yesButton;
	Button closeButton;

	String ownPackageName;
	DisplayImageOptions imageOptions;
	ArrayList unusedList;
	String responseText;
	/**
	 * Form endpoint that fetchExitLinks posts to; when this string is empty the fetch does
	 * nothing.
	 */
	String exitUrl = "http://www.publisher.example/apps/exit/list.php";
	/**
	 * Filled by fetchExitLinks on the task thread and handed to the grid adapter on the main
	 * thread; a second task run would append to the same list.
	 */
	ArrayList exitLinks = new ArrayList();
	ExitHelper exitHelper;

	GridView exitGridView;
	ArrayList exitLinkItems = new ArrayList();
	/**
	 * Assigned in onCreate before the task starts, because fetchExitLinks reads the package name
	 * through it.
	 */
	Context context;

	/**
	 * The size test passes for every list, including an empty one, so the grid always receives an
	 * adapter; this touches views, so it must run on the main thread, which is why ExitHandler
	 * calls it.
	 */
	private void showLinks(ArrayList exitLinks) {
		if (0 <= exitLinks.size()) {
			exitGridView = (GridView) findViewById(R.id.gridView_exit);
			ExitLinkAdapter linkAdapter = new ExitLinkAdapter(this, this,
					R.layout.exit_link_listitem, exitLinks);
			exitGridView.setAdapter(linkAdapter);
		}
	}

	/**
	 * Bound to the main looper so handleMessage runs on the UI thread even though the message is
	 * sent from the background task.
	 */
	Handler handler = new ExitHandler(this);

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Runs on the AsyncTask thread. A network or read failure returns with exitLinks unchanged. A
	 * JSON error stops parsing but keeps the entries already added. Example: a "data" array of
	 * three entries, one of which carries this app's package name, yields two LinkItems.
	 */
	final void fetchExitLinks() {

		if (!exitUrl.equals("")) {
			HttpClient httpClient = new DefaultHttpClient();
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			// StrictMode thread policies apply only to the thread that sets them, here the calling
			// task thread.
			StrictMode.setThreadPolicy(policy);
			HttpPost httpPost = new HttpPost(exitUrl);

			try {
				// Only the packagename field is added, so the request body carries that single
				// form pair.
				List nameValuePairs = new ArrayList(3);

				nameValuePairs
						.add(new BasicNameValuePair("packagename", context
								.getPackageName()));

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				try {
					HttpResponse response = httpClient.execute(httpPost);
					responseText = EntityUtils.toString(response.getEntity());
				} catch (Exception e) {
					e.toString();
					return;
				}

				// A body that is not a JSON object, or has no "data" array, throws JSONException,
				// which is caught below.
				JSONObject json = new JSONObject(responseText);

				JSONArray Array = json.getJSONArray("data");

				for (int i = 0; i < Array.length(); i++) {
					JSONObject jsonObject = Array.getJSONObject(i);
					String apptitle = jsonObject.getString("AppName");
					String pkgname = jsonObject.getString("PkgName");
					String appicon = jsonObject.getString("AppIcon");
					// The package name is trimmed before comparison, so a listing for this same
					// app is left out of the grid.
					ownPackageName = getApplicationContext().getPackageName();
					ownPackageName = ownPackageName.trim();

					if (!pkgname.equals(ownPackageName)) {

						LinkItem link = new LinkItem();
						link.setAppName(apptitle);
						link.setPkgName(pkgname);
						link.setAppIcon(appicon);
						exitLinks.add(link);

						// The same list object is handed to LinkItem after every addition, not
						// once at the end.
						LinkItem.setExitLinks(exitLinks);
					}
				}
			} catch (JSONException e) {
				e.toString();
			} catch (IOException e) {
				e.toString();
			}
		}
	}

	public void showAlertDialog(String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Alert !");
		alertDialog.setMessage(message);
		// Not cancelable, so only the OK button closes the dialog; the activity stays open with no
		// links loaded.
		alertDialog.setCancelable(false);
		alertDialog.setButton("OK", new AlertOkListener(this, alertDialog));
		alertDialog.show();
	}

	/**
	 * Checking the availability of network state
	 */
	public boolean isOnline() {
		// Returns true only when an active network exists and reports itself as connecting,
		// available and connected.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		return netInfo != null
				&& netInfo.isConnectedOrConnecting()
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected();
	}

	/**
	 * Back ends the whole app rather than going to the previous screen: super finishes the
	 * activity, the task is moved behind others, and then the process kills itself.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		moveTaskToBack(true);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature must be requested before setContentView, or Android throws when the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.exit_link_layout);
		// Must be set before ExitLinksTask starts, since fetchExitLinks reads it.
		context = this;

		yesButton = (Button) findViewById(R.id.yes);
		closeButton = (Button) findViewById(R.id.close);

		yesButton.setOnClickListener(new ExitButtonListener(this));
		closeButton.setOnClickListener(new ExitNoListener(this));

		// The image loader is a process-wide singleton and is set up here before the grid adapter
		// can load any icons.
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(this));
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.appicon)
				.showImageForEmptyUri(R.drawable.appicon).showImageOnFail(R.drawable.appicon).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// When offline, the task never starts and the grid stays unbound; only the alert shows.
		if (isOnline()) {
			new ExitLinksTask(this).execute();
		} else {
			showAlertDialog("Please Connect Internet !!!!");
		}

	}

	static class ExitHelper {
	}

	/**
	 * Any message, whatever its what value, makes it bind the grid to the activity's exitLinks.
	 */
	static class ExitHandler extends Handler {

		final Activity_Exit exit;

		ExitHandler(Activity_Exit exit) {
			super(Looper.getMainLooper());
			this.exit = exit;
		}

		@Override
		public void handleMessage(Message msg) {
			exit.showLinks(exit.exitLinks);
		}
	}

	/**
	 * doInBackground sends the message only after fetchExitLinks returns, which guarantees the
	 * list is complete before the handler binds it.
	 */
	static class ExitLinksTask extends AsyncTask<Void, Void, Void> {

		final Activity_Exit exit;

		ExitLinksTask(Activity_Exit exit) {
			this.exit = exit;
		}

		@Override
		protected Void doInBackground(Void... params) {
			exit.fetchExitLinks();
			exit.handler.sendEmptyMessage(0);
			return null;
		}
	}

	/**
	 * Only dismisses the dialog; the activity passed in is not kept.
	 */
	static class AlertOkListener implements DialogInterface.OnClickListener {

		final AlertDialog alertDialog;

		AlertOkListener(Activity_Exit exit, AlertDialog alertDialog) {
			this.alertDialog = alertDialog;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			alertDialog.dismiss();
		}
	}

	/**
	 * The yes button goes through onBackPressed, so it ends the process exactly as the back key
	 * does.
	 */
	static class ExitButtonListener implements View.OnClickListener {

		final Activity_Exit exit;

		ExitButtonListener(Activity_Exit exit) {
			this.exit = exit;
		}

		@Override
		public void onClick(View view) {
			exit.onBackPressed();
		}
	}

	/**
	 * Starts the home screen and finishes this page, so only one of the two screens stays on the
	 * back stack.
	 */
	static class ExitNoListener implements View.OnClickListener {

		final Activity_Exit exit;

		ExitNoListener(Activity_Exit exit) {
			this.exit = exit;
		}

		@Override
		public void onClick(View view) {
			exit.startActivity(new Intent(exit, Activity_Home.class));
			exit.finish();
		}
	}

}
