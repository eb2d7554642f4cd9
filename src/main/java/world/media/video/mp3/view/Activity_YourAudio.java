/*
 * Lists audio files that MediaStore indexes under the app's music folder, newest first, and plays
 * a tapped item in VideoViewActivity. AudioLoadTask runs the query on a background thread and then
 * binds AudioAdapter on the main thread. The player's OK result with request code 99 removes the
 * returned position from both the item list and the adapter. Two interstitials are loaded: the
 * first shows as soon as it loads, and the second shows on back, with closing it finishing the
 * activity.
 */
package world.media.video.mp3.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import world.media.video.mp3.R;
import world.media.video.mp3.adapter.AudioAdapter;
import world.media.video.mp3.data.AudioItem;
import world.media.video.mp3.data.MediaUtils;

public class Activity_YourAudio extends Activity {

	ImageView backButton;
	AudioAdapter audioAdapter;
	ListView audioList;
	/**
	 * Filled by loadAudioFiles and read in onPostExecute; its indexes must stay matched to adapter
	 * positions, so removals are applied to both.
	 */
	ArrayList audioItems = new ArrayList();

	InterstitialAd firstInterstitial;
	InterstitialAd secondInterstitial;

	/**
	 * Splits milliseconds into whole minutes and the remaining seconds. For example, 125000 ms
	 * gives 2 minutes and 125 - 120 = 5 seconds, so "02:05". Minutes are not capped at 59, so
	 * 3725000 ms gives "62:05".
	 */
	public static String formatDuration(long duration) {

		return String.format(
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(duration),
				TimeUnit.MILLISECONDS.toSeconds(duration)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes(duration)));
	}

	/**
	 * Returns true when at least one row matched. The loop counts rows down from getCount and
	 * advances the cursor each time, so it visits every row exactly once. managedQuery ties the
	 * cursor to this activity's lifecycle.
	 */
	@SuppressLint("NewApi")
	final boolean loadAudioFiles() {

		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		String mAudioPath = getResources().getString(R.string.app_folder_name)
				+ "/music/";

		String selection = MediaStore.Audio.Media.DATA + " like ? ";
		String[] projection = { MediaStore.Audio.Media.DATA,
				BaseColumns._ID,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.DATE_ADDED };
		String sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";
		// With % on both sides, the LIKE filter matches any DATA path that contains
		// app_folder_name/music/ anywhere, for example a path that ends in
		// app_folder_name/music/clip.mp3.
		String[] selectionArgs = new String[] { "%" + mAudioPath + "%" };

		@SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(uri, projection, selection, selectionArgs,
				sortOrder);
		int playCount = cursor.getCount();

		if (playCount > 0) {

			for (cursor.moveToFirst(); playCount > 0; playCount--) {
				String id = MediaUtils.getId(cursor);
				Uri audioUri = Uri.withAppendedPath(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
				String title = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));

				// "_data" is the name of the MediaStore DATA column, so this reads the file path.
				String path = cursor.getString(cursor.getColumnIndex(("_data")));
				String duration = MediaUtils.getColumnValue(cursor,
						(MediaStore.Audio.Media.DURATION));

				AudioItem item = new AudioItem(title, audioUri, path, duration);
				audioItems.add(item);

				cursor.moveToNext();
			}
			return true;
		} else {
			return false;
		}
	}

	/** INITIALIZE ADS **/
	private void setupAds() {

		// Both interstitials use the same ad unit but get different listeners: the first shows on
		// load, the second finishes the activity on close.
		AdView mAdView = (AdView) findViewById(R.id.banner_ad);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		firstInterstitial = new InterstitialAd(this);
		firstInterstitial.setAdUnitId(getString(R.string.google_full_id));

		firstInterstitial.setAdListener(new FirstAdListener(this));

		firstInterstitial.loadAd(new AdRequest.Builder().build());

		secondInterstitial = new InterstitialAd(this);
		secondInterstitial.setAdUnitId(getString(R.string.google_full_id));

		secondInterstitial.setAdListener(new SecondAdListener(this));

		secondInterstitial.loadAd(new AdRequest.Builder().build());
	}

	public void playAudio(int index) {
		Intent videoViewIntent = new Intent(this, VideoViewActivity.class);
		// The index is sent along so the player can return it, and onActivityResult can then
		// remove that same row.
		videoViewIntent.putExtra("videourl", ((AudioItem) audioItems.get(index)).videoUrl);
		videoViewIntent.putExtra("position", index);
		videoViewIntent.putExtra("fromList", true);
		startActivityForResult(videoViewIntent, 99);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 99:
				// A missing extra defaults to 0, so the first row would be removed.
				int position = data.getIntExtra("position", 0);

				audioItems.remove(position);
				audioAdapter.removeItem(position);
				break;
			}
		} else {
			// Any non-OK result only refreshes the list view.
			audioAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onBackPressed() {

		// When the second ad shows, SecondAdListener finishes the activity after it closes;
		// otherwise the activity clears the keep-screen-on flag and finishes at once.
		if (secondInterstitial.isLoaded()) {
			secondInterstitial.show();
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.myaudiolist_layout);

		backButton = (ImageView) findViewById(R.id.btnBack);
		backButton.setOnClickListener(new BackClickListener(this));

		setupAds();

		audioList = (ListView) findViewById(R.id.Audio_list);
		// The list is cleared before loading so the query does not append duplicates to existing
		// items.
		if (audioItems.size() > 0) {
			audioItems.clear();
		}

		new AudioLoadTask(this).execute();
	}

	/**
	 * The query runs off the main thread. The adapter is created and bound in onPostExecute on the
	 * main thread, and it also acts as the list's item-click listener.
	 */
	static class AudioLoadTask extends AsyncTask<Void, Void, Void> {

		final Activity_YourAudio activity;

		AudioLoadTask(Activity_YourAudio activity) {
			this.activity = activity;
		}

		@Override
		protected Void doInBackground(Void... params) {
			activity.loadAudioFiles();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			activity.audioAdapter = new AudioAdapter(activity, activity.audioItems);
			activity.audioList.setAdapter(activity.audioAdapter);
			activity.audioList.setOnItemClickListener(activity.audioAdapter);
		}
	}

	static class BackClickListener implements View.OnClickListener {

		final Activity_YourAudio activity;

		BackClickListener(Activity_YourAudio activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			// The back button takes the same path as the back key, including the interstitial.
			activity.onBackPressed();
		}
	}

	static class FirstAdListener extends AdListener {

		final Activity_YourAudio activity;

		FirstAdListener(Activity_YourAudio activity) {
			this.activity = activity;
		}

		@Override
		public void onAdLoaded() {
			// Shows the first interstitial as soon as it loads, which is shortly after the screen
			// opens.
			activity.firstInterstitial.show();
		}
	}

	static class SecondAdListener extends AdListener {

		final Activity_YourAudio activity;

		SecondAdListener(Activity_YourAudio activity) {
			this.activity = activity;
		}

		@Override
		public void onAdClosed() {
			activity.finish();
		}
	}

}
