package world.media.video.mp3.view;

import android.content.Context;

import java.util.ArrayList;

/**
 * The home screen's row of app links: the same item view and tap as the exit screen's grid.
 */
public class FrontLinkAdapter extends ExitLinkAdapter {

	public FrontLinkAdapter(Activity_Home home, Context context, int resource, ArrayList links) {
		super(context, resource, links, home.displayOptions);
	}
}
