package com.lanbezo.yogadaren;

import android.app.Activity;

/**
 * The app's catalogue screen is not part of this source; the player only shares these members
 * with it.
 */
public class MainActivity extends Activity {
	/** A full-screen ad has been preloaded and can be shown at once. */
	public static boolean TAPJOY_PLAY = false;

	/** One entry of applist.json, the other apps offered by "more". */
	public static class AppDataItem {
		public String appName;
		public String showName;
		public String minilogo;
		public String info;
		public String pic;
		public String pkg;
		public String url;
	}
}
