package world.media.video.mp3.data;

import android.database.Cursor;
import android.provider.BaseColumns;

/**
 * Reads columns of the media store's current cursor row.
 */
public class MediaUtils {

	public static String getId(Cursor cursor) {
		return getColumnValue(cursor, BaseColumns._ID);
	}

	public static String getColumnValue(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}
}
