package world.media.video.mp3.data;

import android.net.Uri;

/**
 * One saved audio file: its name, content uri, path on storage and duration in milliseconds.
 */
public class AudioItem {

	public String title;
	public Uri uri;
	public String videoUrl;
	public String duration;

	public AudioItem(String title, Uri uri, String videoUrl, String duration) {
		this.title = title;
		this.uri = uri;
		this.videoUrl = videoUrl;
		this.duration = duration;
	}
}
