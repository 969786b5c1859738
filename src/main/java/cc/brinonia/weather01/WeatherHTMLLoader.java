/*
 * Downloads a place's weather page through MyHttpClient and splits it on "<th>", reading two day
 * blocks whose headings sit in parts 0 and 13. loadXML looks for the given today and tomorrow day
 * numbers followed by "日" in those headings and passes matching blocks to setDayWeather by part
 * index.
 */
package cc.brinonia.weather01;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

public class WeatherHTMLLoader {
	public String TAG_CLA = getClass().getSimpleName();

	private MyHttpClient mHttpClient;
	public DayWeather todayWeather;
	public DayWeather tomorrowWeather;

	private final String WEATHER_URL = "http://weather.jp.msn.com/local.aspx?wealocations=wc:";
	private final XmlPullParser xmlPullParser;

	public WeatherHTMLLoader() {
		xmlPullParser = Xml.newPullParser();
		mHttpClient = new MyHttpClient();

		todayWeather = new DayWeather();
		tomorrowWeather = new DayWeather();
	}

	public void loadXML(String placeNo, String today, String tomorrow) {

		String html = mHttpClient.getStringOnWeb(WEATHER_URL + placeNo);
		if(html != null) {
			String[] htmlParts = html.split("<th>");
			// The highest part used is 26, so at least 27 parts are needed; otherwise, or on a
			// null download, todayWeather and tomorrowWeather stay as they were.
			if(htmlParts.length > 26) {

				// 今日と明日の日付けを取得する
				String[] dateTextsToday = htmlParts[0].split("<h3>")[1].split("</h3>");
				String[] dateTextsTomorrow = htmlParts[13].split("<h3>")[1].split("</h3>");
				int todayOn = dateTextsToday[0].indexOf(today + "日");
				int tomorrowOn = dateTextsTomorrow[0].indexOf(tomorrow + "日");

				// indexOf must be above 0, so a match at the very start of a heading does not
				// count. If neither block matches either day, nothing is filled.
				if(todayOn > 0 && tomorrowOn > 0) {
					// 今日と明日の日付けのとき
					setDayWeather(todayWeather, htmlParts, 6, 7, 9, 11, 13);
					setDayWeather(tomorrowWeather, htmlParts, 19, 20, 22, 24, 26);
				} else if(dateTextsTomorrow[0].indexOf(today + "日") > 0) {
					// 2番目が今日の日付けのとき
					setDayWeather(todayWeather, htmlParts, 19, 20, 22, 24, 26);
				} else if(dateTextsToday[0].indexOf(tomorrow + "日") > 0) {
					// 1番目が明日の日付けのとき
					setDayWeather(tomorrowWeather, htmlParts, 6, 7, 9, 11, 13);
				}
			}
		}
	}

	private void setDayWeather(DayWeather dayWeather, String[] htmlParts, int index0, int index1, int index2, int index3, int index4) {
	}

}
