/*
 * Drives the app's screens under Robolectric against a local HTTP link server and the host's
 * ffmpeg and ffprobe programs. Each test opens an activity through open, which points the link URL
 * at the server before setup and then drains the main looper. pick and await simulate choosing a
 * video and waiting for the conversion. run executes a host command and fails on a nonzero exit.
 * openAudio fills the media store before the audio screen opens.
 */
package world.media.video.mp3.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.*;

import linkserver.LinkServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import world.media.video.mp3.R;
import world.media.video.mp3.data.AudioItem;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	HttpServer server;
	/**
	 * Folder the app works in: conversions go to its music subfolder, and compressed copies go
	 * straight into it.
	 */
	File appFolder = new File(Environment.getExternalStorageDirectory(), "VideoToMp3");

	@Before
	public void setUp() throws Exception {
		server = LinkServer.start();
		// Each AsyncTask runs inline on the thread that starts it, so link fetches complete during
		// setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		// Zero delay closes open exchanges at once.
		server.stop(0);
	}

	<T extends Activity> T open(Class<T> type) {
		// Built but not yet created, so the URL fields can be set before setup runs the lifecycle.
		ActivityController<T> controller = Robolectric.buildActivity(type);
		// The server binds a free port, so the URL is formed for each test from that port.
		String apps = "http://127.0.0.1:" + server.getAddress().getPort() + "/apps/";
		if (controller.get() instanceof Activity_Home) {
			((Activity_Home) controller.get()).frontUrl = apps + "front/list.php";
		} else if (controller.get() instanceof Activity_Exit) {
			((Activity_Exit) controller.get()).exitUrl = apps + "exit/list.php";
		}
		controller.setup();
		// Runs whatever setup posted to the main looper before the test inspects views.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	static void goOffline() {
		// An active network of null is how Robolectric reports no connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String started(Activity activity) {
		// Takes the next queued started intent, so each call consumes one.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void homeOpensWithFoldersAdsAndFrontLinks() {
		Activity_Home home = open(Activity_Home.class);
		assertTrue(new File(appFolder, "music").isDirectory());
		assertTrue(home.interstitialAd.isLoaded());
		ViewGroup row = (ViewGroup) ((ViewGroup) home
				.findViewById(R.id.front_page_horizontallistView)).getChildAt(0);
		// The server returns two links; the second is tapped.
		assertEquals(2, row.getChildCount());
		assertEquals("Purple Radio", text(row.getChildAt(1), R.id.link_name));
		row.getChildAt(1).performClick();
		assertEquals(Uri.parse("market://details?id=example.purple.radio"),
				shadowOf(home).getNextStartedActivity().getData());
		home.findViewById(R.id.ad_txt).performClick();
		assertEquals(Activity_Policy.class.getName(), started(home));
	}

	@Test
	public void homeOfflineShowsNoFrontLinks() {
		goOffline();
		Activity_Home home = open(Activity_Home.class);
		assertEquals(View.GONE, home.findViewById(R.id.front_page_link).getVisibility());
	}

	@Test
	public void unreachableLinkServerShowsNoLinks() {
		// With the server stopped before open, both fetches fail to connect: home hides its links,
		// and the exit grid gets an empty adapter.
		server.stop(0);
		Activity_Home home = open(Activity_Home.class);
		assertEquals(View.GONE, home.findViewById(R.id.front_page_link).getVisibility());
		GridView grid = open(Activity_Exit.class).findViewById(R.id.gridView_exit);
		assertEquals(0, grid.getAdapter().getCount());
	}

	@Test
	public void homeBackOpensExitScreen() {
		Activity_Home home = open(Activity_Home.class);
		home.onBackPressed();
		assertEquals(Activity_Exit.class.getName(), started(home));
		assertTrue(home.isFinishing());
	}

	@Test
	public void startTurnsPickedVideoIntoMp3() throws Exception {
		Activity_Home home = open(Activity_Home.class);
		String video = pick(home, R.id.btn_Start, true);
		assertEquals(Activity_YourAudio.class.getName(), await(home).getComponent().getClassName());
		// The mp3 keeps the video's name with .mp4 swapped for .mp3; for example, clip.mp4 maps to
		// music/clip.mp3.
		File mp3 = new File(appFolder, "music/" + new File(video).getName().replace(".mp4", ".mp3"));
		// ffprobe prints each audio stream's codec on its own line, so a single mp3 stream gives
		// "mp3\n".
		assertEquals("mp3\n", run("ffprobe", "-v", "error", "-select_streams", "a",
				"-show_entries", "stream=codec_name", "-of", "csv=p=0", mp3.getPath()));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(mp3.getPath()));
	}

	@Test
	public void compressVideoWritesSmallerCopyAndPlaysIt() throws Exception {
		Activity_Home home = open(Activity_Home.class);
		String video = pick(home, R.id.btn_CompressVideo, true);
		Intent play = await(home);
		assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
		File copy = new File(play.getStringExtra("videourl"));
		assertEquals(appFolder, copy.getParentFile());
		// The source clip is encoded at top quality (-q:v 1), which leaves room for the compressed
		// copy to be smaller.
		assertTrue(copy.length() > 0 && copy.length() < new File(video).length());
	}

	@Test
	public void noVideoShowsToastAndOpensNothing() throws Exception {
		Activity_Home home = open(Activity_Home.class);
		pick(home, R.id.btn_Start, false);
		// A text file makes ffmpeg fail, so a toast shows and no screen opens.
		assertNull(await(home));
		assertEquals("Conversion failed", ShadowToast.getTextOfLatestToast());
		// No partial mp3 may be left in the music folder.
		assertEquals(0, new File(appFolder, "music").list().length);
	}

	/** Taps the button, then picks a new video (or a file that is none) from the media store. */
	String pick(Activity_Home home, int button, boolean isVideo) throws Exception {
		home.findViewById(button).performClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The button must start a pick from the external video collection.
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4");
		Uri uri = home.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		// The path is read back through the app's own getPathFromUri, so the file is written where
		// the app will look.
		String path = home.getPathFromUri(uri);
		// Parent folders are made first; neither ffmpeg nor Files.write creates them.
		new File(path).getParentFile().mkdirs();
		if (isVideo) {
			// Synthesizes a one-second test pattern with a sine tone, so the clip has both a video
			// stream and an audio stream.
			run("ffmpeg", "-f", "lavfi", "-i", "testsrc=duration=1", "-f", "lavfi", "-i",
					"sine=duration=1", "-c:v", "mpeg4", "-q:v", "1", path);
		} else {
			Files.write(Paths.get(path), "not a video".getBytes());
		}
		// Delivers the picked uri as the pick's result, as the system picker would.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		return path;
	}

	/** Waits for FFmpeg: the screen it opens, or null once a toast shows. */
	Intent await(Activity_Home home) throws InterruptedException {
		// Polls up to 300 times at 100 ms intervals, about 30 s in all, and stops early once any
		// toast shows.
		for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
			// ffmpeg's callbacks are posted to the main looper, so the looper must be drained for
			// them to run.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(home).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	static String run(String... cmd) throws Exception {
		// Merging stderr into stdout lets one read drain all output, so the process cannot block
		// on a full pipe.
		java.lang.Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes());
		// The output is the failure message, so a failed command shows what it printed.
		assertEquals(out, 0, process.waitFor());
		return out;
	}

	@Test
	public void exitShowsLinkGridAndTapOpensStore() {
		Activity_Exit exit = open(Activity_Exit.class);
		GridView grid = exit.findViewById(R.id.gridView_exit);
		assertEquals(2, grid.getAdapter().getCount());
		// Binds a fresh item view for the first link; binding is where its click listener is
		// attached.
		View item = grid.getAdapter().getView(0, null, grid);
		assertEquals("Red Notes", text(item, R.id.link_name));
		item.performClick();
		assertEquals(Uri.parse("market://details?id=example.red.notes"),
				shadowOf(exit).getNextStartedActivity().getData());
	}

	@Test
	public void exitOfflineAlertClosesOnOk() {
		goOffline();
		open(Activity_Exit.class);
		// Offline, the exit screen shows an alert that cannot be cancelled.
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Please Connect Internet !!!!", shadowOf(alert).getMessage());
		assertFalse(shadowOf(alert).isCancelable());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Dismissal goes through the looper, so it is drained before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isShowing());
	}

	@Test
	public void exitNoReturnsHomeAndYesQuits() {
		Activity_Exit exit = open(Activity_Exit.class);
		exit.findViewById(R.id.close).performClick();
		assertEquals(Activity_Home.class.getName(), started(exit));
		assertTrue(exit.isFinishing());
		exit = open(Activity_Exit.class);
		// Allows every permission but turns System.exit into a SecurityException carrying the
		// status, so the JVM keeps running and the status can be asserted.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			exit.findViewById(R.id.yes).performClick();
			fail("no System.exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally so a failed assertion cannot leave it installed.
			System.setSecurityManager(null);
		}
	}

	/** Two files in the music folder, the newer one second, and one elsewhere. */
	Activity_YourAudio openAudio() {
		// Durations are milliseconds: 125000 is 2 min 5 s and 3725000 is 62 min 5 s.
		String[][] rows = { { "old.mp3", "VideoToMp3/music/", "125000" },
				{ "new.mp3", "VideoToMp3/music/", "3725000" }, { "other.mp3", "Music/", "1000" } };
		for (int i = 0; i < rows.length; i++) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.DISPLAY_NAME, rows[i][0]);
			values.put(MediaStore.Audio.Media.RELATIVE_PATH, rows[i][1]);
			values.put(MediaStore.Audio.Media.DURATION, rows[i][2]);
			ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
			Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			// DATE_ADDED is written in a separate update and set to the row index 0, 1 or 2, so
			// new.mp3 is newer than old.mp3.
			values.clear();
			values.put(MediaStore.Audio.Media.DATE_ADDED, i);
			resolver.update(uri, values, null, null);
		}
		return open(Activity_YourAudio.class);
	}

	@Test
	public void audioListsMusicFolderNewestFirstAndPlaysOnTap() {
		Activity_YourAudio audio = openAudio();
		ListView list = audio.findViewById(R.id.Audio_list);
		// other.mp3 lies outside VideoToMp3/music/ and is left out, leaving two rows.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("new.mp3", text(row, R.id.audio_title));
		// 3725000 ms is 3725 s, which is 62 min 5 s, shown as 62:05 with no hours part.
		assertEquals("62:05", text(row, R.id.audio_duration));
		assertTrue(((AudioItem) list.getAdapter().getItem(0)).uri.toString()
				.startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/"));
		// Tapping row 0 must open the player with that item's path.
		list.performItemClick(row, 0, 0);
		Intent play = shadowOf(audio).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(((AudioItem) list.getAdapter().getItem(0)).videoUrl,
				play.getStringExtra("videourl"));
	}

	@Test
	public void playerDeleteRemovesFileAndRow() throws Exception {
		Activity_YourAudio audio = openAudio();
		// Position 1 is old.mp3, since rows are newest first.
		audio.playAudio(1);
		Intent play = shadowOf(audio).getNextStartedActivity();
		File file = new File(play.getStringExtra("videourl"));
		// Only a media store row exists, so a real file is created for the delete to remove.
		file.getParentFile().mkdirs();
		file.createNewFile();
		Activity player = Robolectric.buildActivity(VideoViewActivity.class, play).setup().get();
		player.findViewById(R.id.delete).performClick();
		assertFalse(file.exists());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
		// Hands the player's result back to the audio screen, as the system would when the player
		// finishes.
		shadowOf(audio).receiveResult(play, shadowOf(player).getResultCode(),
				shadowOf(player).getResultIntent());
		ListAdapter rows = ((ListView) audio.findViewById(R.id.Audio_list)).getAdapter();
		assertEquals(1, rows.getCount());
		assertEquals("new.mp3", ((AudioItem) rows.getItem(0)).title);
		// Both the shown rows and the activity's own list must lose the deleted item.
		assertEquals(1, audio.audioItems.size());
	}

	@Test
	public void policyOnlineLoadsPageAndBackClosesThroughAd() {
		Activity_Policy policy = open(Activity_Policy.class);
		assertEquals("http://www.publisher.example/apps/policy/privacy.html",
				shadowOf(policy.webView).getLastLoadedUrl());
		policy.onBackPressed();
		// Back shows the loaded interstitial, and showing clears its loaded flag, so false here
		// means the ad was shown.
		assertFalse(policy.interstitialAd.isLoaded());
		assertTrue(policy.isFinishing());
	}

	@Test
	public void policyOfflineShowsToastAndBackFinishes() {
		goOffline();
		Activity_Policy policy = open(Activity_Policy.class);
		assertEquals("Please Check Your Network Connection", ShadowToast.getTextOfLatestToast());
		// Offline, nothing is loaded into the WebView.
		assertNull(shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());
		policy.onBackPressed();
		assertTrue(policy.isFinishing());
	}
}
