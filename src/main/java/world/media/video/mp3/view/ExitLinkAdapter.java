/*
 * Binds app links to item views for the exit grid and, through FrontLinkAdapter, the home row.
 * getView sets the name, loads the icon by URL through the shared ImageLoader, and stores the
 * LinkItem as the view's tag. onClick reads that tag back to build a store URI. The tag is set on
 * every bind, recycled views included; otherwise a reused view would open the link it showed
 * before.
 */
package world.media.video.mp3.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import world.media.video.mp3.R;
import world.media.video.mp3.data.LinkItem;

/**
 * Shows each app link as its icon and name; a tap opens the app's page in the store.
 */
public class ExitLinkAdapter extends ArrayAdapter implements View.OnClickListener {

	int resource;
	DisplayImageOptions imageOptions;

	/**
	 * Takes its image options from the exit screen. The package-private constructor lets a
	 * subclass supply its own.
	 */
	public ExitLinkAdapter(Activity_Exit exit, Context context, int resource, ArrayList links) {
		this(context, resource, links, exit.imageOptions);
	}

	ExitLinkAdapter(Context context, int resource, ArrayList links,
			DisplayImageOptions imageOptions) {
		super(context, resource, links);
		this.resource = resource;
		this.imageOptions = imageOptions;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
			// The listener is attached once, at inflation; the tag set on each bind carries the
			// current link.
			convertView.setOnClickListener(this);
		}
		LinkItem link = (LinkItem) getItem(position);
		convertView.setTag(link);
		((TextView) convertView.findViewById(R.id.link_name)).setText(link.getAppName());
		ImageLoader.getInstance().displayImage(link.getAppIcon(),
				(ImageView) convertView.findViewById(R.id.link_icon), imageOptions);
		return convertView;
	}

	@Override
	public void onClick(View view) {
		LinkItem link = (LinkItem) view.getTag();
		getContext().startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + link.getPkgName())));
	}
}
