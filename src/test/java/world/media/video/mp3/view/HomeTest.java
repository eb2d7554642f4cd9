package world.media.video.mp3.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import linkserver.LinkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import world.media.video.mp3.R;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	HttpServer server;
	File appFolder = new File(Environment.getExternalStorageDirectory(), "VideoToMp3");

	@Before
	public void setUp() throws Exception {
		server = LinkServer.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	Activity_Home open() {
		ActivityController<Activity_Home> controller = Robolectric.buildActivity(Activity_Home.class);
		controller.get().frontUrl = "http://127.0.0.1:" + server.getAddress().getPort()
				+ "/apps/front/list.php";
		controller.setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	@Test
	public void opensWithFoldersAdsAndFrontLinks() {
		Activity_Home home = open();
		assertTrue(new File(appFolder, "music").isDirectory());
		assertTrue(home.interstitialAd.isLoaded());
		ViewGroup row = (ViewGroup) ((ViewGroup) home
				.findViewById(R.id.front_page_horizontallistView)).getChildAt(0);
		assertEquals(2, row.getChildCount());
		TextView name = row.getChildAt(1).findViewById(R.id.link_name);
		assertEquals("Purple Radio", name.getText().toString());
		row.getChildAt(1).performClick();
		assertEquals(Uri.parse("market://details?id=example.purple.radio"),
				shadowOf(home).getNextStartedActivity().getData());
		home.findViewById(R.id.ad_txt).performClick();
		assertEquals(Activity_Policy.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineShowsNoFrontLinks() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity_Home home = open();
		assertEquals(View.GONE, home.findViewById(R.id.front_page_link).getVisibility());
		assertNull(home.findViewById(R.id.front_page_horizontallistView));
	}

	@Test
	public void backOpensExitScreen() {
		Activity_Home home = open();
		home.onBackPressed();
		assertEquals(Activity_Exit.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void startTurnsPickedVideoIntoMp3() throws Exception {
		Activity_Home home = open();
		String video = pick(home, R.id.btn_Start, true);
		assertEquals(Activity_YourAudio.class.getName(), await(home).getComponent().getClassName());
		File mp3 = new File(appFolder, "music/" + new File(video).getName().replace(".mp4", ".mp3"));
		assertEquals("mp3\n", run("ffprobe", "-v", "error", "-select_streams", "a",
				"-show_entries", "stream=codec_name", "-of", "csv=p=0", mp3.getPath()));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(mp3.getPath()));
	}

	@Test
	public void compressVideoWritesSmallerCopyAndPlaysIt() throws Exception {
		Activity_Home home = open();
		String video = pick(home, R.id.btn_CompressVideo, true);
		Intent play = await(home);
		assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
		File copy = new File(play.getStringExtra("videourl"));
		assertEquals(appFolder, copy.getParentFile());
		assertTrue(copy.length() > 0 && copy.length() < new File(video).length());
		assertFalse(play.hasExtra("fromList"));
	}

	@Test
	public void noVideoShowsToastAndOpensNothing() throws Exception {
		Activity_Home home = open();
		pick(home, R.id.btn_Start, false);
		assertNull(await(home));
		assertEquals("Conversion failed", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new File(appFolder, "music").list().length);
	}

	/** Taps the button, puts a video (or a file that is none) in the media store and picks it. */
	String pick(Activity_Home home, int button, boolean isVideo) throws Exception {
		home.findViewById(button).performClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4");
		values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/");
		Uri uri = home.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		String path = home.getPathFromUri(uri);
		new File(path).getParentFile().mkdirs();
		if (isVideo) {
			run("ffmpeg", "-f", "lavfi", "-i", "testsrc=duration=1:size=320x240", "-f", "lavfi",
					"-i", "sine=duration=1", "-c:v", "mpeg4", "-q:v", "1", path);
		} else {
			Files.write(Paths.get(path), "not a video".getBytes());
		}
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		return path;
	}

	/** Waits for FFmpeg: the screen it opens, or null once a toast shows. */
	Intent await(Activity_Home home) throws InterruptedException {
		for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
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
		Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes());
		assertEquals(out, 0, process.waitFor());
		return out;
	}
}
