/*
 * Looks up Japanese weather places held in 47 Pref tables and builds weather-page URLs from them.
 * A place number's thousands part picks the table in placeList, and the whole number is matched
 * against column 0 of that table's PLACES rows. In those rows column 2 is the place name and
 * columns 4 and 5 are its latitude and longitude. getPlaceText and getPlaceLocation supply the
 * name and position that getPlaceURL joins into a URL, which ends with a Celsius or Fahrenheit
 * query taken from the widget's Units setting. nearPlace and nearPlace2 search the same rows by
 * straight-line distance in degrees to find the places nearest a coordinate.
 */
package cc.brinonia.weather01;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import cc.brinonia.weather01.object.PlaceData;
import cc.brinonia.weather01.pref.Pref;
import cc.brinonia.weather01.pref.Pref01;
import cc.brinonia.weather01.pref.Pref02;
import cc.brinonia.weather01.pref.Pref03;
import cc.brinonia.weather01.pref.Pref04;
import cc.brinonia.weather01.pref.Pref05;
import cc.brinonia.weather01.pref.Pref06;
import cc.brinonia.weather01.pref.Pref07;
import cc.brinonia.weather01.pref.Pref08;
import cc.brinonia.weather01.pref.Pref09;
import cc.brinonia.weather01.pref.Pref10;
import cc.brinonia.weather01.pref.Pref11;
import cc.brinonia.weather01.pref.Pref12;
import cc.brinonia.weather01.pref.Pref13;
import cc.brinonia.weather01.pref.Pref14;
import cc.brinonia.weather01.pref.Pref15;
import cc.brinonia.weather01.pref.Pref16;
import cc.brinonia.weather01.pref.Pref17;
import cc.brinonia.weather01.pref.Pref18;
import cc.brinonia.weather01.pref.Pref19;
import cc.brinonia.weather01.pref.Pref20;
import cc.brinonia.weather01.pref.Pref21;
import cc.brinonia.weather01.pref.Pref22;
import cc.brinonia.weather01.pref.Pref23;
import cc.brinonia.weather01.pref.Pref24;
import cc.brinonia.weather01.pref.Pref25;
import cc.brinonia.weather01.pref.Pref26;
import cc.brinonia.weather01.pref.Pref27;
import cc.brinonia.weather01.pref.Pref28;
import cc.brinonia.weather01.pref.Pref29;
import cc.brinonia.weather01.pref.Pref30;
import cc.brinonia.weather01.pref.Pref31;
import cc.brinonia.weather01.pref.Pref32;
import cc.brinonia.weather01.pref.Pref33;
import cc.brinonia.weather01.pref.Pref34;
import cc.brinonia.weather01.pref.Pref35;
import cc.brinonia.weather01.pref.Pref36;
import cc.brinonia.weather01.pref.Pref37;
import cc.brinonia.weather01.pref.Pref38;
import cc.brinonia.weather01.pref.Pref39;
import cc.brinonia.weather01.pref.Pref40;
import cc.brinonia.weather01.pref.Pref41;
import cc.brinonia.weather01.pref.Pref42;
import cc.brinonia.weather01.pref.Pref43;
import cc.brinonia.weather01.pref.Pref44;
import cc.brinonia.weather01.pref.Pref45;
import cc.brinonia.weather01.pref.Pref46;
import cc.brinonia.weather01.pref.Pref47;

import java.util.ArrayList;

public class PlaceList {

	/**
	 * Index i holds the table for number i + 1. getPlaceText, getPlaceLocation, nearPlace and
	 * nearPlace2 subtract 1 from a table number, while getPlaceListFromPlaceText uses its number
	 * as the index directly.
	 */
	public static Pref[] placeList = new Pref[] { 
			new Pref01(), new Pref02(), new Pref03(), new Pref04(), new Pref05(),
			new Pref06(), new Pref07(), new Pref08(), new Pref09(), new Pref10(),
			new Pref11(), new Pref12(), new Pref13(), new Pref14(), new Pref15(),
			new Pref16(), new Pref17(), new Pref18(), new Pref19(), new Pref20(),
			new Pref21(), new Pref22(), new Pref23(), new Pref24(), new Pref25(),
			new Pref26(), new Pref27(), new Pref28(), new Pref29(), new Pref30(),
			new Pref31(), new Pref32(), new Pref33(), new Pref34(), new Pref35(),
			new Pref36(), new Pref37(), new Pref38(), new Pref39(), new Pref40(),
			new Pref41(), new Pref42(), new Pref43(), new Pref44(), new Pref45(),
			new Pref46(), new Pref47(), };

	// 場所情報取得
	public static String[] getPlaceText(int placeNo) {
		String[] placeText = new String[2];
		try {
			// Integer division already drops the remainder, so 13105 gives table 13 at index 12.
			// Any number below 1000 gives index -1 and lands in the catch, which returns two empty
			// strings.
			int prefNo = (int) Math.floor(placeNo / 1000);
			Pref pref = placeList[prefNo - 1];
			String[][] PLACES = pref.PLACES;
			placeText = new String[2];
			for (int i = 0; i < PLACES.length; i++) {
				// Row ids are compared as text, so placeNo is turned into a string. If no row
				// matches, element 1 stays null while element 0 still gets the table name.
				if (PLACES[i][0].equals(placeNo + "")) {
					placeText[1] = PLACES[i][2];
					break;
				}
			}
			placeText[0] = pref.placeText;
			return placeText;
		} catch (ArrayIndexOutOfBoundsException e) {
			return new String[] { "", "" };
		}
	}

	// URL作成
	public static String getPlaceURL(int appWidgetId, String placeNo, Context con) {
		Log.i("WeatherJapan01", "getPlaceURL:placeNo:" + placeNo);
		String url = "";

		// "world" marks a place outside the tables: its names come from the widget's stored place
		// text, which is split on " - " and geocoded.
		if (placeNo.equals("world")) {
			String[] placeStr = DataBaseAccess.getPlaceText(appWidgetId);
			Log.i("WeatherJpana01","placeNo:" + placeStr[0] + ":" + placeStr[1]);
			String[] place2 = placeStr[0].split(" - ");

			// For stored text {"A - B", "C"} the query becomes "C,A,B,", with a trailing comma.
			String name = placeStr[1] + ",";
			for (int i = 0; i < place2.length; i++) {
				name += place2[i] + ",";
			}
			GeoLoader geoLoader = new GeoLoader();
			Location loc = geoLoader.loadXML(name);
			// When geocoding gives nothing, the coordinates last saved for this widget are used,
			// or 0,0 if none were ever saved. A successful lookup overwrites them as floats, so a
			// later failure falls back to the newest result with fewer digits.
			if (loc == null) {
				loc = new Location("");
				SharedPreferences config = con.getSharedPreferences("WeatherJapanPrefs", Context.MODE_PRIVATE);
				loc.setLatitude(config.getFloat("LAT" + appWidgetId, 0));
				loc.setLongitude(config.getFloat("LNG" + appWidgetId, 0));
			} else {
				SharedPreferences config = con.getSharedPreferences("WeatherJapanPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor configEditor = config.edit();
				configEditor.putFloat("LAT" + appWidgetId, (float) loc.getLatitude());
				configEditor.putFloat("LNG" + appWidgetId, (float) loc.getLongitude());
				configEditor.commit();
			}
			// With two parts the second part comes before the first in the URL path. With one
			// part, or more than two, only the first part is used.
			if (place2.length == 2) {
				url = "http://www.msn.com/ja-jp/weather/today/" + placeStr[1] + "," + place2[1] + "," + place2[0] + "/we-city-" + loc.getLatitude() + "," + loc.getLongitude();
			} else {
				url = "http://www.msn.com/ja-jp/weather/today/" + placeStr[1] + "," + place2[0] + "/we-city-" + loc.getLatitude() + "," + loc.getLongitude();
				
			}
		} else {
			// A region number is swapped for a town id when a DataBaseAccess.PLACES row matches
			// it. The loops never break, so the last matching town across all tables wins, and a
			// number with no region row passes through unchanged.
			try {
				// 地域番号（DataBaseAccess.PLACES）はその地域の主な市区町村（3・4列目の id）の地点で読む
				for (String[] area : DataBaseAccess.PLACES)
					if (area.length > 3 && area[1].equals(placeNo))
						for (Pref pref : placeList)
							for (String[] town : pref.PLACES)
								if (town[3].equals(area[2]) || town[3].equals(area[3]))
									placeNo = town[0];
				// A number that is not an integer throws here. The catch leaves url empty, so only
				// the unit query below is returned.
				String[] placeName = getPlaceText(Integer.parseInt(placeNo));
				// An out-of-range number yields an empty prefecture name, and a number with no row
				// no place name; both return "" with no unit suffix.
				if (placeName[0].equals("") || placeName[1] == null) {
					return "";
				} else {
					Location loc = getPlaceLocation(Integer.valueOf(placeNo));
					if (!placeName[0].equals("")) {
						Log.i("WeatherJpana01", "placeNo:" + placeName[0] + "-" + placeName[1]);
						url = "http://www.msn.com/ja-jp/weather/today/JP/" + placeName[1] + "," + placeName[0] + ",日本/we-city-" + loc.getLatitude() + "," + loc.getLongitude();
					} else {
						url = "http://www.msn.com/ja-jp/weather/today/JP/日本/we-city-" + loc.getLatitude() + "," + loc.getLongitude();
					}
				}
			} catch (NumberFormatException e) {
				Log.i("WeatherJpana01","placeNo:null");
			}
		}
		// A Units-<widget id> value of 1 means Fahrenheit; 0, the default, or any other value
		// gives Celsius.
		SharedPreferences config = con.getSharedPreferences("WeatherJapanPrefs", Context.MODE_PRIVATE);
		if (config.getInt(String.format("Units-%d", appWidgetId),
				0) == 1) {
			url = url + "?weadegreetype=F";
		} else {
			url = url + "?weadegreetype=C";
		}
		return url;
	}

	// URL作成
	public static String getPlaceURLMyPlace(Context con, String name,double lat, double lng, int units) {
		String url = "";

		// Builds the URL straight from the given name and coordinates with no table lookup. units
		// works like the stored Units setting: 1 for Fahrenheit, anything else for Celsius.
		url = "http://www.msn.com/ja-jp/weather/today/" + name + "/we-city-"
				+ lat + "," + lng;

		if (units == 1) {
			url = url + "?weadegreetype=F";
		} else {
			url = url + "?weadegreetype=C";
		}
		return url;
	}

	// URL作成
	public static String EnGetPlaceURL(int appWidgetId, String name,Context con) {
		Log.i("WeatherJapan01","EnGetPlaceURL:name:" + name);
		String urlname = name;

		// A name with no comma and two or more space-separated words is reordered to last word,
		// then first word, and any middle words are dropped: "Aa Bb Cc" becomes "Cc,Aa".
		String[] names = name.split(" ");
		if (name.indexOf(",") == -1 && names.length >= 2) {
			urlname = names[names.length - 1] + "," + names[0];
		}
		String url = "";
		// The coordinates come from DataBaseAccess for this widget, not from the tables.
		Location loc = DataBaseAccess.EnGetLocation(appWidgetId);
		url = "http://www.msn.com/ja-jp/weather/today/" + urlname	+ "/we-city-" + loc.getLatitude() + ","	+ loc.getLongitude();
		Log.i("WeatherJapan01","EnGetPlaceURL:url:" + url);

		// Unlike getPlaceURL, only Fahrenheit adds a query; with Celsius the URL ends at the
		// coordinates.
		SharedPreferences config = con.getSharedPreferences("WeatherJapanPrefs", Context.MODE_PRIVATE);
		int unit = config.getInt(String.format("Units-%d", appWidgetId), 0);
		if (unit == 1) {
			url = url + "?weadegreetype=F";
		}
		return url;
	}

	// 場所情報からロケーション作成
	public static Location getPlaceLocation(int placeNo) {
		Location location;
		try {
			// Same index rule as getPlaceText. An out-of-range number, or one with no row,
			// returns a GPS-provider Location whose coordinates were never set.
			int prefNo = (int) Math.floor(placeNo / 1000);
			Pref pref = placeList[prefNo - 1];
			String[][] PLACES = pref.PLACES;
			String lat = "";
			String lng = "";
			for (int i = 0; i < PLACES.length; i++) {
				if (PLACES[i][0].equals(placeNo + "")) {
					// Columns 4 and 5 hold latitude and longitude as decimal text, which is parsed
					// below.
					lat = PLACES[i][4];
					lng = PLACES[i][5];
					break;
				}
			}
			location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(Double.valueOf(lat));
			location.setLongitude(Double.valueOf(lng));
			return location;
		} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
			location = new Location(LocationManager.GPS_PROVIDER);
			return location;
		}
	}

	// 場所情報からのリスト取得
	public static ArrayList<String[]> getPlaceListFromPlaceText(String[] placeText) {
		// placeText[0] is used as a zero-based index with nothing subtracted, so "0" selects the
		// first table. Non-numeric or out-of-range input throws, because nothing here catches it.
		int prefNo = Integer.valueOf(placeText[0]);
		Pref pref = placeList[prefNo];

		ArrayList<String[]> res = new ArrayList<String[]>();
		String[][] PLACES = pref.PLACES;
		for (int i = 0; i < PLACES.length; i++) {
			// Keeps rows whose column 1 equals placeText[1], each reduced to its id and name, in
			// table order.
			if (PLACES[i][1].equals(placeText[1])) {
				String[] dd = new String[2];
				dd[0] = PLACES[i][0];
				dd[1] = PLACES[i][2];
				res.add(dd);
			}
		}

		return res;
	}

	// 指定場所から最寄りスポット捜索
	public static String[] nearPlace(String ln, double lat,double lng) {
		Log.i("WeatherJapan01", "nearPlace:" + lat + "/" + lng);
		String placeNo = "";
		// res[0] holds the place found from the location name, or "". res[1] to res[5] get the
		// five nearest place ids, nearest first.
		String[] res = { "", "", "", "", "", "" };

		int prefNo = -1;
		String[][] PLACES = new String[][]{};
		if (ln != "") {
			Log.i("WeatherJapan01", "nearPlace:from LocationName:" + ln);
			for (int i = 0; i < placeList.length; i++) {
				Pref pref = placeList[i];
				// The first table whose name appears anywhere in ln is taken, and only that table
				// is then searched by place name.
				if (ln.indexOf(pref.placeText) > -1) {
					prefNo = i;
					PLACES = pref.PLACES;
					break;
				}
			}
			Log.i("WeatherJapan01","nearPlace:from LocationName:prefNo:" + prefNo);
			if (prefNo != -1) {
				for (int i = 0; i < PLACES.length; i++) {
					// The place name must appear after the start of ln, so a name at index 0 is
					// not matched. The first such row in table order wins.
					if (ln.indexOf(PLACES[i][2]) > 0) {
						placeNo = PLACES[i][0];
						break;
					}
				}
			}
			Log.i("WeatherJapan01", "nearPlace:from LocationName:placeNo:" + placeNo);
			res[0] = placeNo;
		}

		// 捜索数
		int searchNum = res.length - 1;

		// 最小距離と場所NOを登録する領域を作成
		ArrayList<Double> minDistanceList = new ArrayList<Double>();
		ArrayList<Integer> minNoList = new ArrayList<Integer>();
		ArrayList<Integer> minPlaceNoList = new ArrayList<Integer>();
		ArrayList<Integer> minPrefNoList = new ArrayList<Integer>();
		// The four lists are parallel, kept sorted by distance with the nearest first, and always
		// hold exactly searchNum entries. The 10000000.0 start value is larger than any degree
		// distance, so real places replace it.
		for (int i = 0; i < searchNum; i++) {
			minDistanceList.add(10000000.0);
			minNoList.add(-1);
			minPlaceNoList.add(-1);
			minPrefNoList.add(-1);
		}
		// 捜索するエリアを指定
		int[][] prefs = new int[10][];
		// Each row lists 1-based table numbers that are searched together. Rows share numbers, so
		// one table can be searched from several regions.
		prefs[0] = new int[] { 1, 2 };
		prefs[1] = new int[] { 2, 3, 4, 5, 6, 7, 15 };
		prefs[2] = new int[] { 15, 7, 16, 9, 10, 20 };
		prefs[3] = new int[] { 9, 10, 8, 11, 12, 13, 14, 19, 20, 21 };
		prefs[4] = new int[] { 16, 17, 20, 23, 18 };
		prefs[5] = new int[] { 21, 20, 23, 22, 18, 25, 24, 28 };
		prefs[6] = new int[] { 18, 25, 24, 28, 27, 26, 29, 30, 36 };
		prefs[7] = new int[] { 30, 31, 32, 34, 37, 36, 38, 39, 33, 35, 41 };
		prefs[8] = new int[] { 33, 35, 40, 43, 41, 42, 44, 45 };
		prefs[9] = new int[] { 44, 45, 46, 47, 42 };

		int[] pref2 = {};
		// Thresholds are tried top to bottom and the first match wins. For lat 35.7, lng 139.7 the
		// first three tests fail and lng > 138.1 passes, selecting prefs[3].
		if (lat > 41.2) {// 北海道
			pref2 = prefs[0];
		} else if (lat > 37.6) {// 東北
			pref2 = prefs[1];
		} else if (lat > 36.6 && lng > 137.5) {// 新潟
			pref2 = prefs[2];
		} else if (lng > 138.1) {// 関東
			pref2 = prefs[3];
		} else if (lat > 35.8 && lng > 136.1) {// 北陸
			pref2 = prefs[4];
		} else if (lng > 136.2) {// 中部
			pref2 = prefs[5];
		} else if (lng > 134.8) {// 関西
			pref2 = prefs[6];
		} else if (lng > 132) {// 中国・四国
			pref2 = prefs[7];
		} else if (lat > 32.5) {// 九州北部
			pref2 = prefs[8];
		} else {// 九州
			pref2 = prefs[9];
		}
		Log.i("WeatherJapan01","nearPlace:pref2:" + pref2[0]);
		// 各都道府県を検索
		for (int m = 0; m < pref2.length; m++) {
			prefNo = pref2[m] - 1;
			Pref pref = placeList[pref2[m] - 1];
			PLACES = pref.PLACES;
			for (int i = 0; i < PLACES.length; i++) {
				double lat2 = Double.valueOf(PLACES[i][4]);
				double lng2 = Double.valueOf(PLACES[i][5]);
				double xx = lat - lat2;
				double yy = lng - lng2;
				// Distance is plain Euclidean distance in degrees, not a ground distance, so a
				// degree of longitude counts the same as a degree of latitude.
				double d = Math.sqrt(xx * xx + yy * yy);

				for (int k = 0; k < searchNum; k++) {
					// Inserting at the first slot with a larger distance and then removing the
					// last entry keeps each list sorted and at five entries; an equal distance
					// goes after the existing one. With [1, 3, 5, 8, 9], a new 4 goes to slot 2,
					// giving [1, 3, 4, 5, 8].
					if (d < minDistanceList.get(k)) {
						minDistanceList.add(k, d);
						minDistanceList.remove(minDistanceList.size() - 1);
						minNoList.add(k, i);
						minNoList.remove(minNoList.size() - 1);
						minPlaceNoList.add(k, Integer.valueOf(PLACES[i][0]));
						minPlaceNoList.remove(minPlaceNoList.size() - 1);
						minPrefNoList.add(k, prefNo);
						minPrefNoList.remove(minPrefNoList.size() - 1);

						break;
					}
				}
			}
		}

		for (int i = 0; i < searchNum; i++) {
			Pref pref = placeList[minPrefNoList.get(i)];
			PLACES = pref.PLACES;
			res[i + 1] = minPlaceNoList.get(i) + "";
		}

		return res;
	}

	// 指定場所から最寄りスポット捜索
	public static ArrayList<PlaceData> nearPlace2(double lat, double lng,float rad) {
		ArrayList<PlaceData> list = new ArrayList<PlaceData>();

		// Every table is scanned, unlike nearPlace's regional subset, and rad is compared with the
		// same degree distance.
		for (int m = 1; m <= 47; m++) {
			Pref pref = placeList[m - 1];
			String[][] PLACES = pref.PLACES;
			for (int i = 0; i < PLACES.length; i++) {
				double lat2 = Double.valueOf(PLACES[i][4]);
				double lng2 = Double.valueOf(PLACES[i][5]);
				double xx = lat - lat2;
				double yy = lng - lng2;
				double d = Math.sqrt(xx * xx + yy * yy);
				 
				if (d < rad) {
					PlaceData dt = new PlaceData();
					dt.lat = lat2;
					dt.lng = lng2;
					dt.name1 = pref.placeText;
					dt.name2 = PLACES[i][2];
					dt.placeNo = Integer.valueOf(PLACES[i][0]);
					dt.distance = d;
					
					// The new entry goes before the first farther one, or at the end, so the list
					// stays nearest first and equal distances keep scan order. With [0.1, 0.2], a
					// new 0.15 lands at index 1.
					boolean input = false;
					for (int k = 0; k < list.size(); k++) {
						if (d < list.get(k).distance) {
							list.add(k, dt);
							input = true;
							break;
						}
					}
					
					if (!input) {
						list.add(dt);
					}
				}
			}
		}

		return list;
	}

}
