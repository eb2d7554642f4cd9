package world.media.video.mp3.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.a.a.b.f_2;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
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
import world.media.video.mp3.model.HorizontalListView;

/**
 * Start screen: sets up FFmpeg, the storage folders, ads and the row of front-page links.
 */
@SuppressLint("NewApi")
public class Activity_Home extends Activity {

	ArrayList linkList;
	String responseText;

	ImageView startButton, compressVideoButton;
	private File appFolder;

	InterstitialAd interstitialAd;

	private Context context;
	String frontUrl = "http://www.publisher.example/apps/front/list.php";
	ArrayList frontLinks = new ArrayList();
	ArrayList frontItems = new ArrayList();
	HomeHelper helper;

	String ownPackageName;

	d_2 displayOptions;

	Handler handler = new HomeHandler(this);

	protected f_2 imageLoader = f_2.a();

	private void showFrontLinks(final ArrayList frontLinks) {
		// Nothing is inflated for an empty list, so the container's visibility is left unchanged.
		if (0 < frontLinks.size()) {
			RelativeLayout container = (RelativeLayout) findViewById(R.id.front_page_link);
			container.setVisibility(View.VISIBLE);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View moreLayout = inflater
					.inflate(R.layout.front_link_layout, null);
			// Each call adds another copy of the layout to the container.
			container.addView(moreLayout);

			TextView adTxt = (TextView) moreLayout.findViewById(R.id.ad_txt);
			adTxt.setOnClickListener(new FrontClickListener(this));

			HorizontalListView frontlinkHorizontallistView = (HorizontalListView) moreLayout
					.findViewById(R.id.front_page_horizontallistView);
			FrontLinkAdapter linkAdapter = new FrontLinkAdapter(this, context,
					R.layout.front_link_listitem, frontLinks);
			frontlinkHorizontallistView.setAdapter(linkAdapter);
		}
	}

	/** deletes an entire folder, if it exists, with all content in it **/
	public static boolean deleteFileRecursively(File file) {
		boolean flag = false;
		if (file.isDirectory()) {
			for (String s : file.list()) {
				if (!deleteFileRecursively(new File(file, s)))
					return flag;
			}
		}
		flag = file.delete();
		return flag;
	}

	/** deletes a folder with all its files aswell **/
	public static boolean deleteFileTree(File folder) {
		boolean isDeleted = false;
		if (folder.isDirectory()) {
			for (String fileName : folder.list()) {
				if (!deleteFileTree(new File(folder, fileName)))
					return isDeleted;
			}
		}
		isDeleted = folder.delete();
		return isDeleted;
	}

	private void initButtons() {

		// START BUTTON
		startButton = (ImageView) findViewById(R.id.btn_Start);
		startButton.setOnClickListener(new StartClickListener(this));

		// COMPRESS VIDEO BUTTON
		compressVideoButton = (ImageView) findViewById(R.id.btn_CompressVideo);
		compressVideoButton.setOnClickListener(new CompressClickListener(this));

	}

	private void initAds() {

		AdView mAdView = (AdView) findViewById(R.id.banner_ad);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.google_full_id));

		interstitialAd.setAdListener(new InterstitialListener(this));
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Same request and filtering as the exit screen's fetch, but with no StrictMode change and no
	 * empty-URL check. On the main thread Android rejects the network call, so this has to run on
	 * a worker thread.
	 */
	final void fetchFrontLinks() {

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(frontUrl);
		try {
			List nameValuePairs = new ArrayList(3);
			nameValuePairs.add(new BasicNameValuePair("packagename", context
					.getPackageName()));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			try {
				HttpResponse response = httpClient.execute(httpPost);
				responseText = EntityUtils.toString(response.getEntity());

			} catch (Exception e) {
				e.toString();
			}

			Log.i("Response : ", responseText);

			JSONObject json = new JSONObject(responseText);

			JSONArray Array = json.getJSONArray("data");

			for (int i = 0; i < Array.length(); i++) {
				JSONObject jsonObject = Array.getJSONObject(i);
				String apptitle = jsonObject.getString("AppName");
				String pkgname = jsonObject.getString("PkgName");
				String appicon = jsonObject.getString("AppIcon");
				ownPackageName = getApplicationContext().getPackageName();
				ownPackageName = ownPackageName.trim();

				if (!pkgname.equals(ownPackageName)) {
					LinkItem link = new LinkItem();
					link.setAppName(apptitle);
					link.setPkgName(pkgname);
					link.setAppIcon(appicon);
					frontLinks.add(link);
					LinkItem.setFrontLinks(frontLinks);
				}
			}
		} catch (JSONException | IOException e) {
			
		}
	}

	// FFMPEG
	private void initFfmpeg() throws FFmpegNotSupportedException {

		FFmpeg ffmpeg = FFmpeg.getInstance(this);
		ffmpeg.loadBinary(new FfmpegLoadListener(this));
	}

	/**
	 * Returns null when the query yields no row.
	 */
	public String getPathFromUri(Uri contentUri) {
		String path = null;
		String[] proj = { MediaStore.Video.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null,
				null, null);
		if (cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			path = cursor.getString(column_index);
		}
		cursor.close();
		return path;
	}

	/** Storage folder to store the audio files **/
	public void createMusicFolder() {
		File musicFolder = new File(Environment.getExternalStorageDirectory()
				+ "/" + getResources().getString(R.string.app_folder_name)
				+ "/music");

		if (!(musicFolder.exists())) {
			musicFolder.mkdirs();
		}
	}

	protected void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	protected void showInterstitialAd() {
		// Does nothing if the ad has not finished loading.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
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
		// Back goes to the exit screen and finishes this one.
		startActivity(new Intent(getApplicationContext(), Activity_Exit.class));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the screen on while this screen is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_home);

		// On devices FFmpeg does not support, the trace is printed and setup carries on.
		try {
			initFfmpeg();
		} catch (FFmpegNotSupportedException e) {
		
			e.printStackTrace();
		}
		initButtons();

		appFolder = new File(Environment.getExternalStorageDirectory() + "/"
				+ getResources().getString(R.string.app_folder_name));

		if (!(appFolder.exists())) {
			appFolder.mkdirs();
		}

		/** Storage folder to store the audio files **/
		createMusicFolder();

		initAds();

		// context must be set before FrontLinksTask starts, because fetchFrontLinks and
		// showFrontLinks both use it.
		context = this;
		imageLoader.a(com.a.a.b.h.a(this));
		displayOptions = new e_2().b(R.drawable.appicon)
				.c(R.drawable.appicon).d(R.drawable.appicon).b(true).c(true)
				.e(true).a(Bitmap.Config.RGB_565).d();

		// Front links are only requested when online; offline the screen shows no links.
		if (isOnline()) {
			new FrontLinksTask(this).execute();
		}
	}

}
