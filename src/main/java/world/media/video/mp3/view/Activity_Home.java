/*
 * Runs the home screen, where the user picks a gallery video and FFmpeg either extracts its audio
 * to an MP3 in the app's music folder or re-encodes it as a smaller MP4. onCreate starts loading
 * the FFmpeg binary, creates the storage folders, loads banner and interstitial ads, and, when
 * online, starts FrontLinksTask. Both buttons use StartClickListener and differ only in the
 * request code they pass to the gallery picker. onActivityResult turns the picked URI into a file
 * path, builds the FFmpeg arguments for that code, and ConvertListener opens the audio list or the
 * video player when the run ends. frontLinks is filled on a background thread and shown by
 * HomeHandler on the main thread.
 */
package world.media.video.mp3.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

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

@SuppressLint("NewApi")
public class Activity_Home extends Activity {

	/**
	 * Request codes for the picker; onActivityResult treats START_REQUEST as audio extraction and
	 * any other OK result as compression.
	 */
	static final int START_REQUEST = 1;
	static final int COMPRESS_REQUEST = 2;

	ArrayList linkList;
	String responseText;

	ImageView startButton, compressVideoButton;
	private File appFolder;

	InterstitialAd interstitialAd;

	private Context context;
	String frontUrl = "http://www.publisher.example/apps/front/list.php";
	/**
	 * Appended by fetchFrontLinks on the task thread and read by HomeHandler after the task's
	 * message.
	 */
	ArrayList frontLinks = new ArrayList();
	ArrayList frontItems = new ArrayList();
	HomeHelper helper;

	String ownPackageName;

	DisplayImageOptions displayOptions;

	Handler handler = new HomeHandler(this);

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Does nothing for an empty list. Otherwise it reveals the container and inflates a new link
	 * strip into it. Each call adds another strip, so it should run once per fetch.
	 */
	private void showFrontLinks(final ArrayList frontLinks) {
		if (0 < frontLinks.size()) {
			RelativeLayout container = (RelativeLayout) findViewById(R.id.front_page_link);
			container.setVisibility(View.VISIBLE);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View moreLayout = inflater
					.inflate(R.layout.front_link_layout, null);
			container.addView(moreLayout);

			TextView adTxt = (TextView) moreLayout.findViewById(R.id.ad_txt);
			// The ad_txt label on the strip opens the privacy policy page.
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

	/**
	 * Both buttons share StartClickListener's behaviour; the compress button differs only in
	 * sending COMPRESS_REQUEST.
	 */
	private void initButtons() {

		// START BUTTON
		startButton = (ImageView) findViewById(R.id.btn_Start);
		startButton.setOnClickListener(new StartClickListener(this));

		// COMPRESS VIDEO BUTTON
		compressVideoButton = (ImageView) findViewById(R.id.btn_CompressVideo);
		compressVideoButton.setOnClickListener(new CompressClickListener(this));

	}

	/**
	 * The banner loads once. The interstitial is requested here so it is ready by the first button
	 * tap, and InterstitialListener reloads it after each close.
	 */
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
	 * Sends the same packagename form field and applies the same own-package filter as the exit
	 * page. It runs on the task thread. A request failure returns with nothing added, and JSON or
	 * IO errors are swallowed after keeping whatever entries were already parsed.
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
				return;
			}

			Log.i("Response : ", responseText);

			// A body that is not a JSON object, or has no "data" array, throws JSONException,
			// which the catch below ignores.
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
	 * Reads the DATA column of the first row for the URI and returns null when the cursor has no
	 * row.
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

	/**
	 * Called after each close so a fresh interstitial is ready for the next button tap.
	 */
	protected void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * When no ad is loaded this does nothing, and the caller still opens the picker.
	 */
	protected void showInterstitialAd() {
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

	/**
	 * Back opens the exit page instead of leaving; finishing here keeps Home and Exit from
	 * stacking on each other.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(getApplicationContext(), Activity_Exit.class));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the display on while this activity is visible, including while FFmpeg runs in the
		// background.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_home);

		try {
			// Loading starts first so the binary has the most time to be ready before a video is
			// picked.
			initFfmpeg();
		} catch (FFmpegNotSupportedException e) {
		
			e.printStackTrace();
		}
		initButtons();

		// appFolder must be set here, because onActivityResult builds both output paths from it.
		appFolder = new File(Environment.getExternalStorageDirectory() + "/"
				+ getResources().getString(R.string.app_folder_name));

		if (!(appFolder.exists())) {
			appFolder.mkdirs();
		}

		/** Storage folder to store the audio files **/
		createMusicFolder();

		initAds();

		// Set before FrontLinksTask starts, because fetchFrontLinks and showFrontLinks both read
		// it.
		context = this;
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.appicon)
				.showImageForEmptyUri(R.drawable.appicon).showImageOnFail(R.drawable.appicon).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// When offline no fetch runs and the link strip stays hidden.
		if (isOnline()) {
			new FrontLinksTask(this).execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns here, so data is read only for OK results.
		if (resultCode != RESULT_OK) {
			return;
		}
		String path = getPathFromUri(data.getData());
		// The regex removes the last dot and what follows it. For example,
		// /sdcard/DCIM/clip.v1.mp4 gives clip.v1, while a name with no dot is left as it is.
		String name = new File(path).getName().replaceFirst("\\.[^.]*$", "");
		File out;
		String[] cmd;
		if (requestCode == START_REQUEST) {
			out = new File(appFolder, "music/" + name + ".mp3");
			// -y overwrites an existing output and -vn drops the video stream. For clip.v1, this
			// writes appFolder/music/clip.v1.mp3.
			cmd = new String[] { "-y", "-i", path, "-vn", out.getPath() };
		} else {
			// A higher CRF than H.264's default of 23 gives a smaller file.
			out = new File(appFolder, name + "_compressed.mp4");
			cmd = new String[] { "-y", "-i", path, "-vcodec", "libx264", "-crf", "30",
					out.getPath() };
		}
		// The run is asynchronous; ConvertListener carries the request code and output path so it
		// can act on the result later.
		FFmpeg.getInstance(this).execute(cmd,
				new ConvertListener(this, requestCode, out.getPath()));
	}

	static class HomeHelper {
	}

	/**
	 * Any message makes it show whatever frontLinks holds at that moment, on the main thread.
	 */
	static class HomeHandler extends Handler {

		final Activity_Home home;

		HomeHandler(Activity_Home home) {
			super(Looper.getMainLooper());
			this.home = home;
		}

		@Override
		public void handleMessage(Message msg) {
			home.showFrontLinks(home.frontLinks);
		}
	}

	/**
	 * The message is sent only after fetchFrontLinks returns, so the handler sees the completed
	 * list.
	 */
	static class FrontLinksTask extends AsyncTask<Void, Void, Void> {

		final Activity_Home home;

		FrontLinksTask(Activity_Home home) {
			this.home = home;
		}

		@Override
		protected Void doInBackground(Void... params) {
			home.fetchFrontLinks();
			home.handler.sendEmptyMessage(0);
			return null;
		}
	}

	static class FrontClickListener implements View.OnClickListener {

		final Activity_Home home;

		FrontClickListener(Activity_Home home) {
			this.home = home;
		}

		@Override
		public void onClick(View view) {
			home.startActivity(new Intent(home, Activity_Policy.class));
		}
	}

	/** Shows the interstitial if loaded, then asks the gallery for a video. */
	static class StartClickListener implements View.OnClickListener {

		final Activity_Home home;
		/**
		 * Passed to startActivityForResult and returned unchanged to onActivityResult, where it
		 * chooses between extraction and compression.
		 */
		final int requestCode;

		StartClickListener(Activity_Home home) {
			this(home, START_REQUEST);
		}

		StartClickListener(Activity_Home home, int requestCode) {
			this.home = home;
			this.requestCode = requestCode;
		}

		@Override
		public void onClick(View view) {
			// The ad is shown and the picker started in the same tap, so the picker opens whether
			// or not an ad was ready.
			home.showInterstitialAd();
			home.startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI), requestCode);
		}
	}

	/**
	 * Same click behaviour as its parent, with the compression request code.
	 */
	static class CompressClickListener extends StartClickListener {

		CompressClickListener(Activity_Home home) {
			super(home, COMPRESS_REQUEST);
		}
	}

	/**
	 * Reloading on close lets a later button tap show an interstitial again.
	 */
	static class InterstitialListener extends AdListener {

		final Activity_Home home;

		InterstitialListener(Activity_Home home) {
			this.home = home;
		}

		@Override
		public void onAdClosed() {
			home.loadInterstitialAd();
		}
	}

	/**
	 * Only failure is handled; a successful load produces no feedback.
	 */
	static class FfmpegLoadListener extends LoadBinaryResponseHandler {

		final Activity_Home home;

		FfmpegLoadListener(Activity_Home home) {
			this.home = home;
		}

		@Override
		public void onFailure() {
			Toast.makeText(home, "FFmpeg could not be loaded", Toast.LENGTH_SHORT).show();
		}
	}

	/** Opens the result of a finished conversion, or tells of its failure. */
	static class ConvertListener extends ExecuteBinaryResponseHandler {

		final Activity_Home home;
		final int requestCode;
		/**
		 * Output file path built in onActivityResult; on success it is scanned or handed to the
		 * player.
		 */
		final String outPath;

		ConvertListener(Activity_Home home, int requestCode, String outPath) {
			this.home = home;
			this.requestCode = requestCode;
			this.outPath = outPath;
		}

		/**
		 * An MP3 is passed to the media scanner so that MediaStore, which Activity_YourAudio
		 * queries, can index it. A compressed MP4 opens directly in VideoViewActivity under the
		 * "videourl" extra.
		 */
		@Override
		public void onSuccess(String message) {
			if (requestCode == START_REQUEST) {
				MediaScannerConnection.scanFile(home, new String[] { outPath }, null, null);
				home.startActivity(new Intent(home, Activity_YourAudio.class));
			} else {
				home.startActivity(new Intent(home, VideoViewActivity.class).putExtra("videourl",
						outPath));
			}
		}

		@Override
		public void onFailure(String message) {
			Toast.makeText(home, "Conversion failed", Toast.LENGTH_SHORT).show();
		}
	}

}
