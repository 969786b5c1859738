// Stand-in for the i-mobile ad SDK's listener: the one callback the app implements.
package jp.co.imobile.sdkads.android;

public interface ImobileSdkAdListener {
	void onAdShowCompleted();
}
