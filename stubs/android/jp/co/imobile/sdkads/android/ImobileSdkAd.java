// Stand-in for the i-mobile ad SDK, which no registry serves: the static calls WeatherList and
// InfoWebView make, showing no ad.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.view.ViewGroup;

public class ImobileSdkAd {
	public static void registerSpotInline(Activity activity, String publisherId, String mediaId, String spotId) {
	}

	public static void start(String spotId) {
	}

	public static void showAd(Activity activity, String spotId, ViewGroup layout) {
	}

	public static void setImobileSdkAdListener(String spotId, ImobileSdkAdListener listener) {
	}

	public static void startAll() {
	}

	public static void stopAll() {
	}

	public static void activityDestory() {
	}
}
