/*
 * Plays the file path given in the intent and, when opened from the audio list, lets the user
 * delete it. Delete removes the file from storage and asks the media scanner to scan that path
 * again. It then returns RESULT_OK with the row position the caller sent, and closes.
 */
package world.media.video.mp3.view;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import java.io.File;

import world.media.video.mp3.R;

/**
 * Plays the file named by "videourl". Opened from the audio list ("fromList") it also offers
 * Delete, which removes the file and hands its "position" back to the list.
 */
public class VideoViewActivity extends Activity {

	String videoUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_view_layout);

		videoUrl = getIntent().getStringExtra("videourl");
		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setVideoPath(videoUrl);
		videoView.start();

		// The button is only shown and wired here; without fromList it keeps whatever visibility
		// the layout gives it.
		if (getIntent().getBooleanExtra("fromList", false)) {
			Button deleteButton = (Button) findViewById(R.id.delete);
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(new DeleteClickListener(this));
		}
	}

	static class DeleteClickListener implements View.OnClickListener {

		final VideoViewActivity player;

		DeleteClickListener(VideoViewActivity player) {
			this.player = player;
		}

		@Override
		public void onClick(View view) {
			new File(player.videoUrl).delete();
			MediaScannerConnection.scanFile(player, new String[] { player.videoUrl }, null, null);
			// Echoes back the caller's position, or 0 if none was sent, so the list can drop that
			// row.
			player.setResult(RESULT_OK, new Intent().putExtra("position",
					player.getIntent().getIntExtra("position", 0)));
			player.finish();
		}
	}
}
