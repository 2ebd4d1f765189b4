package com.lanbezo.yogadaren;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util {
	private static final String M3U8_URL = "http://v.youku.com/player/getM3U8/vid/%s/type/%s/video.m3u8";
	private static final String TX_URL = "http://vsrc.store.qq.com/%s.p202.1.mp4";

	/** The Youku m3u8 address of video id at stream type (such as mp4 or flv). */
	public static String getM3u8Url(String id, String type) {
		return String.format(M3U8_URL, id, type);
	}

	/** The Tengxun (Tencent Video) address of video id. */
	public static String getTxUrl(String id) {
		return String.format(TX_URL, id);
	}

	public static boolean checkConnectivity(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
