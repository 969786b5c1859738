/*
 * Downloads a weather feed as text and turns it into an array of daily forecasts for one place.
 * loadXML fetches the feed, reads a date from the text after the fourth title tag (falling back to
 * the current time), passes the feed and date to checkXML, then stamps each result with the place,
 * an update-time string and a weekday name. checkXML walks the feed with the shared pull parser,
 * remembering the last start tag so that text events can be matched to it. dataCount is reset on
 * each load and counts the forecasts built.
 */
package cc.brinonia.weather01;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DataLoaderWorld {

	private final XmlPullParser xmlPullParser = Xml.newPullParser();
	private Weather[] weatherList = new Weather[0];
	private String[] week = { "日", "月", "火", "水", "木", "金", "土" };
	private int dataCount = 0;
	private MyHttpClient mHttpClient = new MyHttpClient();

	DataLoaderWorld() {
		super();
	}

	public Weather[] loadXML(String xmlURL, String place) {
		Weather[] forecast = null;
		//	get XML txt
		String feed = mHttpClient.getStringOnWeb(xmlURL);
		// dataCount is reset before the null check, so a failed download leaves it at zero.
		dataCount = 0;
		if (feed == null) {
			return null;
		}
		//	get date
		String[] checkStr = feed.split("<title>");
		// A year of zero means no date was found, which selects the current time below.
		int yy = 0, mt = 0, nn = 0;
		if (checkStr.length >= 5) {
			String[] checkStr2 = checkStr[4].split("</title>");
			if (checkStr2[0].indexOf("年") > -1) {
				String[] checkStr3 = checkStr2[0].split(" ");
				for (int i = 0; i < checkStr3.length; i++) {
					if (checkStr3[i].indexOf("年") > -1) {
						// The token is split at 年, then 月, then 日, and the number before each mark
						// becomes year, month and day.
						String[] checkStr4 = checkStr3[i].split("年");
						yy = Integer.valueOf(checkStr4[0]);
						String[] checkStr5 = checkStr4[1].split("月");
						mt = Integer.valueOf(checkStr5[0]);
						String[] checkStr6 = checkStr5[1].split("日");
						nn = Integer.valueOf(checkStr6[0]);
					}
				}
			}
		}
		Date date = null;
		if (yy == 0) {
			date = new Date();
		} else {
			// The Date constructor takes the year minus 1900 and a zero-based month, and sets the
			// time to midnight, so the update time then ends in six zeros.
			date = new Date(yy - 1900, mt - 1, nn);
		}
		ArrayList<Weather> fc = checkXML(feed, date);
		// update time -------------------------------------------------
		String uptimeStr = "";
		// Builds a yyyyMMddHHmmss string by padding each field below 10 with a leading zero, so
		// month 3 becomes "03".
		uptimeStr += date.getYear() + 1900;
		if (date.getMonth() + 1 < 10) {
			uptimeStr = uptimeStr + "0" + (date.getMonth() + 1);
		} else {
			uptimeStr = uptimeStr + (date.getMonth() + 1);
		}
		if (date.getDate() < 10) {
			uptimeStr = uptimeStr + "0" + date.getDate();
		} else {
			uptimeStr = uptimeStr + date.getDate();
		}
		if (date.getHours() < 10) {
			uptimeStr = uptimeStr + "0" + date.getHours();
		} else {
			uptimeStr = uptimeStr + date.getHours();
		}
		if (date.getMinutes() < 10) {
			uptimeStr = uptimeStr + "0" + date.getMinutes();
		} else {
			uptimeStr = uptimeStr + date.getMinutes();
		}
		if (date.getSeconds() < 10) {
			uptimeStr = uptimeStr + "0" + date.getSeconds();
		} else {
			uptimeStr = uptimeStr + date.getSeconds();
		}
		// ---------------------------------------------------------------------
		int day = date.getDay();
		forecast = new Weather[fc.size()];
		for (int i = 0; i < fc.size(); i++) {
			Weather forec = fc.get(i);
			forec.place = place;
			forec.uptime = uptimeStr;
			// This replaces the weekday that checkXML set from each forecast's own date with one
			// counted on from the base date.
			forec.day = week[day];
			day++;
			if (day >= 7) {
				day = 0;
			}
			forecast[i] = forec;
		}
		//	return
		return forecast;
	}
	//	XML & 天気予報データを抽出						取得したテキスト日付
	private ArrayList<Weather> checkXML(String str, Date date) {
		ArrayList<Weather> weatherList = new ArrayList<Weather>();
		//	XML読込み
		String thisTag = ""; int eventType = 0;
		// Setup errors are only logged, and parsing then goes on with whatever state the parser
		// has.
		try {
			xmlPullParser.setInput(new StringReader(str));
		} catch (XmlPullParserException e) {
			Log.e(e.getLocalizedMessage(), e.getMessage());
		} catch (NullPointerException e) {
			Log.e(e.getLocalizedMessage(), e.getMessage());
		}
		try {
			eventType = xmlPullParser.getEventType();
		} catch (XmlPullParserException e) {
			Log.e(e.getLocalizedMessage(), e.getMessage());
		}
		int desc_flag = 0;
		while( eventType != XmlPullParser.END_DOCUMENT ) {
			if(eventType == XmlPullParser.START_DOCUMENT ) {
				// 文書の開始
			} else if( eventType == XmlPullParser.START_TAG ) {
				// 開始タグ発見
				thisTag = xmlPullParser.getName(); // タグの名称を取得
				for(int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
				}
			} else if( eventType == XmlPullParser.END_TAG ) {
				// 終了タグ
			} else if( eventType == XmlPullParser.TEXT ) {
				String checkStr2 = "";
				Date dt = null;		//	forecastDate
				int day = 0;		//	日
				int date2 = 0;		//	曜日
				int culDate = 0;	//	何日後
				//	str抽出
				String[] week = { "日", "月", "火", "水", "木", "金", "土" };
				if(thisTag.equals("description")){
					// The first two description texts only raise the flag, and every later
					// description text is parsed.
					if (desc_flag == 2) {
						checkStr2 = xmlPullParser.getText();
						//	ここから、strongタグごとに天気をチェックする
						String[] yohou = checkStr2.split("<strong>");
						// At least six pieces are needed, because the piece before the first
						// strong tag is skipped. Day qq is offset by qq days in milliseconds, for
						// example 4 × 86,400,000 = 345,600,000 for the last one.
						for (int qq = 0; qq < 5; qq++) {
							culDate = 1000*60*60*24*qq;	//	?日後
							dt = new Date(date.getTime() + culDate);
							Weather tenki2 = new Weather();
							String[] checkStr4 = yohou[qq+1].split("</strong>");
							// Splitting at quotes exposes the icon URL as a separate token, and
							// splitting at spaces exposes the labels.
							String[] checkStr5 = checkStr4[1].split("\"");
							String[] checkStr6 = checkStr4[1].split(" ");
							//	天気アイコン
							for (int i = 0; i < checkStr5.length; i++) {
								if (checkStr5[i].indexOf("http") != -1) {
									tenki2.iconURL = checkStr5[i];
									break;
								}
							}
							//	最高気温・最低気温・降水確率
							for (int i = 0; i < checkStr6.length; i++) {
								// Each value is the space-separated token after its label, and
								// "&#176;C." becomes ℃.
								if (checkStr6[i].indexOf("最高") != -1) { tenki2.tempMax = checkStr6[i+1].replace("&#176;C.", "℃").replace(" ", ""); }
								if (checkStr6[i].indexOf("最低") != -1) { tenki2.tempMin = checkStr6[i+1].replace("&#176;C.", "℃").replace(" ", ""); }
								if (checkStr6[i].indexOf("降水確率") != -1) { tenki2.rain = checkStr6[i+1].replace("<br", "").replace(" ", ""); }
							}

							// The day of the month is stored without padding.
							day = dt.getDate();
							date2 = dt.getDay();
							tenki2.date = "" + day;
							tenki2.day = week[date2];
							weatherList.add(tenki2);
							dataCount++;
						}
					} else {
						desc_flag++;
					}
				}
			}
			// A feed that cannot be read on ends the loop with the forecasts found so far.
			try {
				eventType = xmlPullParser.next();
			} catch (XmlPullParserException e) {
				Log.e(e.getLocalizedMessage(), e.getMessage());
				break;
			} catch (IOException e) {
				Log.e(e.getLocalizedMessage(), e.getMessage());
				break;
			}
		}	//	XMLget終了
		return weatherList;
	}

}
