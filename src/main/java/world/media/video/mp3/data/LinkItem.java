package world.media.video.mp3.data;

import java.util.ArrayList;

/**
 * One app link from the publisher's list; the last fetched front and exit lists are kept here.
 */
public class LinkItem {

	static ArrayList frontLinks = new ArrayList();
	static ArrayList exitLinks = new ArrayList();

	String appName;
	String pkgName;
	String appIcon;

	public static void setFrontLinks(ArrayList links) {
		frontLinks = links;
	}

	public static void setExitLinks(ArrayList links) {
		exitLinks = links;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}
}
