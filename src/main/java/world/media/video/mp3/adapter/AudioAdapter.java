/*
 * Backs the saved-audio list. getView fills one row per AudioItem with its title and formatted
 * duration, and onItemClick passes the tapped row index to the activity's playAudio. removeItem
 * keeps this adapter's own list in step when a row is deleted.
 */
package world.media.video.mp3.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import world.media.video.mp3.R;
import world.media.video.mp3.data.AudioItem;
import world.media.video.mp3.view.Activity_YourAudio;

/**
 * Rows of saved audio files, each its name and duration; a tap plays the file.
 */
public class AudioAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	Activity_YourAudio activity;
	ArrayList audioItems;

	public AudioAdapter(Activity_YourAudio activity, ArrayList audioItems) {
		this.activity = activity;
		// Its own copy: the activity drops a deleted row from its list and this one separately.
		this.audioItems = new ArrayList(audioItems);
	}

	/**
	 * Drops the row and shifts every later row up by one, then redraws. An index outside
	 * 0..getCount()-1 throws IndexOutOfBoundsException.
	 */
	public void removeItem(int position) {
		audioItems.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return audioItems.size();
	}

	@Override
	public Object getItem(int position) {
		return audioItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a row's id changes once an earlier row is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only a fresh one is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.audio_listitem,
					parent, false);
		}
		// duration is milliseconds kept as text. For example, "3725000" parses to 3725000 and
		// shows as "62:05". Text that is not a number throws NumberFormatException.
		AudioItem item = (AudioItem) audioItems.get(position);
		((TextView) convertView.findViewById(R.id.audio_title)).setText(item.title);
		((TextView) convertView.findViewById(R.id.audio_duration)).setText(Activity_YourAudio
				.formatDuration(Long.parseLong(item.duration)));
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Only the row index is handed on, not the item.
		activity.playAudio(position);
	}
}
