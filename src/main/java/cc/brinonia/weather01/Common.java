/*
 * Shared constants for language codes, ad unit and ad network identifiers, and activity request
 * and result codes, plus a check for an active network connection.
 */
package cc.brinonia.weather01;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Common {
	public static final String LANG_JA = "ja";
	public static final String LANG_EN = "en";
	public static final String ADMOB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	public static final String ADMOB_ID_JA = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
	//mediba ad
	public static final String PUBLISHER_ID ="YOUR_PUBLISHER_ID";
	public static final String MEDIA_ID ="YOUR_MEDIA_ID";
	public static final String SPOT_ID ="YOUR_SPOT_ID";

	/**
	 * Codes are grouped by value: 1001 and the 1000x results for settings, the 200x requests and
	 * 20001 for place selection.
	 */
	public final static int REQUESTCODE_SETTING = 1001;
	public final static int RESULTCODE_SETTING_CHANGED = 10001;
	public final static int RESULTCODE_SETTING_SAME = 10002;
	public final static int REQUESTCODE_SETTING_PLACE = 2001;
	public final static int REQUESTCODE_SETTING_MYPLACE = 2002;
	public final static int REQUESTCODE_SETTING_WORLD = 2003;
	public final static int RESULTCODE_SELECTED_PLACE = 20001;

	/** ネットワークが利用可能かどうかを返します。 */
	public static boolean isConnected(Context context) {
		// ConnectivityManagerインスタンスを取得
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// ネットワークの接続情報を取得
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// nullチェック
		return (ni != null) ? cm.getActiveNetworkInfo().isConnected() : false;
	}
}
