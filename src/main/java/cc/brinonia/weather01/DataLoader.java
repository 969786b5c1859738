/*
 * Downloads a forecast web page through MyHttpClient and pulls values out of its HTML by splitting
 * the text on fixed markers, with no real parsing. loadXML reads the Japanese page: it fills the
 * public dayList from the hourly chart section and returns one Weather per daily label.
 * loadXMLRain reads the same page with "ja-jp" switched to "en-us" and English markers.
 * mergeWeatherList then copies the rain values from the second list into the first, matching
 * entries by day-of-month, and lowers the rain chance for some icons.
 */
package cc.brinonia.weather01;

import android.util.Log;
import android.util.Xml;

import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

public class DataLoader {

	private final XmlPullParser xmlPullParser = Xml.newPullParser();

	private Weather[] weatherList = new Weather[0];

	private MyHttpClient mHttpClient;

	/**
	 * Weekday labels starting with Sunday at index 0, the same numbering as Date.getDay(), so
	 * week[getDay()] gives today's label.
	 */
	private String[] week = { "日", "月", "火", "水", "木", "金", "土" };

	private int dataCount = 0;

	/**
	 * Set anew by loadXML only when the hourly section is found, so a page without it leaves the
	 * previous array (null at first).
	 */
	public DayWeather[] dayList = null;

	DataLoader() {
		mHttpClient = new MyHttpClient();
	}

	/**
	 * Returns null when the download fails or when the daily section marker is not found exactly
	 * once; otherwise returns one Weather per aria-label in that section.
	 */
	public Weather[] loadXML(String url, String placeNo, int id) {

		String page = "";

		// Turns ", " into "," first and only then encodes the remaining spaces, so "Tokyo, Japan"
		// becomes "Tokyo,Japan" rather than "Tokyo,%20Japan".
		String newUrl = url.replaceAll(", ", ",");
		newUrl = newUrl.replaceAll(" ", "%20");

		page = mHttpClient.getStringOnWeb(newUrl);

		if (page == null) {
			return null;
		}

		Weather[] list = null;

		String[] s1;

		DataBaseAccess.getWeatherList(id);
		Weather w;

		// Hourly forecast chart
		s1 = page.split("<section class=\"hrchart\"");
		// The split must give exactly two pieces, meaning the marker occurs once; zero or several
		// matches skip the hourly pass entirely.
		if (s1.length == 2) {

			String s2 = s1[1].split("</section>")[0];
			String[] s4 = s2.split("<li>");

			// Piece 0 is the text before the first <li>, so n items give n+1 pieces and an array
			// of n entries.
			dayList = new DayWeather[s4.length - 1];

			for (int i = 1; i < s4.length; i++) {

				DayWeather dayW = new DayWeather();

				String[] ss1 = s4[i].split("<div class=\"time\">");
				if (ss1.length == 2) {
					// Each field takes the text after its marker up to the next '<', that is, the
					// element's own text.
					dayW.hour = ss1[1].split("<")[0];
				}

				ss1 = s4[i].split("<div class=\"temp\">");
				if (ss1.length == 2) {
					dayW.temp = ss1[1].split("<")[0];
					dayW.temp = dayW.temp.replaceAll("&#176;", "");
				}

				ss1 = s4[i].split("<div class=\"precipicn\"><span>");
				if (ss1.length == 2) {
					dayW.rain = ss1[1].split("<")[0];
					dayW.rain = dayW.rain.replaceAll("%", "");
				}

				ss1 = s4[i].split("<div class=\"skytext\">");
				if (ss1.length == 2) {
					dayW.weather = IconList.getIconURL(ss1[1].split("<")[0]);
				}

				dayList[(i - 1)] = dayW;

			}
		}

		// Daily forecast
		s1 = page.split("<section id=\"df\"");
		Log.i("WeatherJapan01", "s1:" + s1.length);

		if (s1.length == 2) {

			Date dt = new Date();
			// Builds a 14-digit yyyyMMddHHmmss stamp: getYear counts from 1900 and getMonth from
			// 0, so month index 2 becomes "03", and every later field is zero-padded to two
			// digits.
			String uptime = "" + (dt.getYear() + 1900);

			if (dt.getMonth() + 1 < 10) {
				uptime = uptime + "0" + (dt.getMonth() + 1);
			} else {
				uptime = uptime + "" + (dt.getMonth() + 1);
			}

			if (dt.getDate() < 10) {
				uptime = uptime + "0" + (dt.getDate());
			} else {
				uptime = uptime + "" + (dt.getDate());
			}

			if (dt.getHours() < 10) {
				uptime = uptime + "0" + (dt.getHours());
			} else {
				uptime = uptime + "" + (dt.getHours());
			}

			if (dt.getMinutes() < 10) {
				uptime = uptime + "0" + (dt.getMinutes());
			} else {
				uptime = uptime + "" + (dt.getMinutes());
			}

			if (dt.getSeconds() < 10) {
				uptime = uptime + "0" + (dt.getSeconds());
			} else {
				uptime = uptime + "" + (dt.getSeconds());
			}

			// Today's weekday (Sunday = 0), advanced once per day in the loop below.
			int sunPos = dt.getDay();

			String[] weeks = new String[] { "日", "月", "火", "水", "木", "金", "土" };

			String xml = s1[1].split("</section>")[0];
			xml = "<aaa>" + xml + "</aaa>";
			Log.i("WeatherJapan01", "DataLoader:loadXML:xml:" + xml);
			// Each "aria-label=" starts one day, and piece 0 is the preamble. Day j is paired with
			// rain[j], split on "降水量" (precipitation), on the assumption that both appear in the
			// same order.
			String[] tenki = xml.split("aria-label=");
			String[] rain = xml.split("降水量");

			w = null;
			list = new Weather[tenki.length - 1];

			Date date1;
			for (int j = 1; j < tenki.length; j++) {
				String[] s6 = tenki[j].split(">");
				Log.i("WeatherJapan01",
						"label:" + j + ":" + s6[0]);
				// Adds (j - 1) whole days of milliseconds to now, so the first label is today.
				date1 = new Date(new Date().getTime() + 24 * 60 * 60 * 1000
						* (j - 1));
				w = new Weather();
				// Day-of-month without padding, e.g. "5"; mergeWeatherList matches entries on this
				// exact text.
				w.date = "" + date1.getDate();
				w.day = weeks[date1.getDay()];
				// Takes the token after "最高気温 " (maximum temperature) up to the next space; "最低気温
				// " below gives the minimum the same way.
				String[] s2 = s6[0].split("最高気温 ");
				if (s2.length > 1) {

					w.tempMax = s2[1].split(" ")[0];
					// Cuts off the HTML entity after the number, e.g. "12&#176;" gives "12".
					String[] parts = w.tempMax.split("&");
					w.tempMax = parts[0];
				}
				s2 = s6[0].split("最低気温 ");
				if (s2.length > 1) {

					w.tempMin = s2[1].split(" ")[0];
					String[] parts = w.tempMin.split("&");
					w.tempMin = parts[0];
				}

				// There may be fewer precipitation pieces than labels; those days keep rain unset.
				if (rain.length > j) {
					// Keeps the span text up to the next tag and drops everything from '%', so
					// "30%" gives "30".
					s2 = rain[j].split("<span class=\"\">");
					if (s2.length > 1) {
						String[] tagParts = s2[1].split("<");
						String[] parts = tagParts[0].split("%");
						w.rain = parts[0];
						Log.i("WeatherJapan01",
								"RAIN:" + w.rain);
					}
				}

				// The word after "天気予報は" up to the next space is mapped to an icon URL.
				s2 = s6[0].split("天気予報は");
				if (s2.length > 1) {
					String[] parts = s2[1].split(" ");
					Log.i("WeatherJapan01", "" + parts[0]);
					w.iconURL = IconList.getIconURL(parts[0]);
				}

				// Fall back to the sky image's alt text when the label gave no known icon
				if (w.iconURL.equals("icon/44.gif")) {
					// This fallback searches the whole piece for this day, including markup after
					// the label, for the sky image's alt text.
					s2 = tenki[j].split("image skyimg");
					if (s2.length >= 2) {
						String[] altParts = s2[1].split("alt=\"");
						if (altParts.length >= 2) {
							String altText = altParts[1].split("\"")[0];
							w.iconURL = IconList.getIconURL(altText);

						}
					}
				}

				w.place = placeNo;
				w.uptime = uptime;
				// Replaces the label taken from date1 with one from the wrapping weekday counter
				// (6 goes back to 0); both start from today, so they give the same label.
				w.day = week[sunPos];
				sunPos++;
				if (sunPos >= 7) {
					sunPos = 0;
				}

				list[j - 1] = w;

			}

		}

		return list;
	}

	/**
	 * Same steps as loadXML on the en-us page. Maximum and minimum come from "High of " and "low
	 * of ", rain from "Precipitation", and the icon from IconList.getIconURL_US. The hourly
	 * section is not read and dayList is left alone.
	 */
	public Weather[] loadXMLRain(String url, String placeNo, int id) {

		String page = "";

		String newUrl = url.replace("ja-jp", "en-us");
		newUrl = newUrl.replaceAll(", ", ",");
		newUrl = newUrl.replaceAll(" ", "%20");

		page = mHttpClient.getStringOnWeb(newUrl);

		if (page == null) {
			return null;
		}

		Weather[] list = null;

		String[] s1;

		DataBaseAccess.getWeatherList(id);
		Weather w;

		s1 = page.split("<section id=\"df\"");

		if (s1.length == 2) {

			Date dt = new Date();
			String uptime = "" + (dt.getYear() + 1900);

			if (dt.getMonth() + 1 < 10) {
				uptime = uptime + "0" + (dt.getMonth() + 1);
			} else {
				uptime = uptime + "" + (dt.getMonth() + 1);
			}

			if (dt.getDate() < 10) {
				uptime = uptime + "0" + (dt.getDate());
			} else {
				uptime = uptime + "" + (dt.getDate());
			}

			if (dt.getHours() < 10) {
				uptime = uptime + "0" + (dt.getHours());
			} else {
				uptime = uptime + "" + (dt.getHours());
			}

			if (dt.getMinutes() < 10) {
				uptime = uptime + "0" + (dt.getMinutes());
			} else {
				uptime = uptime + "" + (dt.getMinutes());
			}

			if (dt.getSeconds() < 10) {
				uptime = uptime + "0" + (dt.getSeconds());
			} else {
				uptime = uptime + "" + (dt.getSeconds());
			}

			int sunPos = dt.getDay();

			String[] weeks = new String[] { "日", "月", "火", "水", "木", "金", "土" };

			String xml = s1[1].split("</section>")[0];
			xml = "<aaa>" + xml + "</aaa>";
			String[] tenki = xml.split("aria-label=");
			String[] rain = xml.split("Precipitation");

			w = null;
			list = new Weather[tenki.length - 1];

			Date date1;
			for (int j = 1; j < tenki.length; j++) {
				String[] s6 = tenki[j].split(">");
				date1 = new Date(new Date().getTime() + 24 * 60 * 60 * 1000
						* (j - 1));
				w = new Weather();
				w.date = "" + date1.getDate();
				w.day = weeks[date1.getDay()];
				String[] s2 = s6[0].split("High of ");
				if (s2.length > 1) {

					w.tempMax = s2[1].split(" ")[0];
					String[] parts = w.tempMax.split("&");
					w.tempMax = parts[0];
				}
				s2 = s6[0].split("low of ");
				if (s2.length > 1) {

					w.tempMin = s2[1].split(" ")[0];
					String[] parts = w.tempMin.split("&");
					w.tempMin = parts[0];
				}

				// Days past the end of the precipitation split keep rain unset, as in loadXML.
				s2 = rain.length > j ? rain[j].split("<span class=\"\">") : new String[0];
				if (s2.length > 1) {
					String[] tagParts = s2[1].split("<");
					String[] parts = tagParts[0].split("%");
					w.rain = parts[0];
				}

				// Takes the text between the first " is " and ". High". That pattern is a regular
				// expression, so its dot matches any character.
				s2 = s6[0].split(" is ");
				if (s2.length > 1) {
					String[] parts = s2[1].split(". High");
					w.iconURL = IconList.getIconURL_US(parts[0]);
				}

				w.place = placeNo;
				w.uptime = uptime;
				w.day = week[sunPos];
				sunPos++;
				if (sunPos >= 7) {
					sunPos = 0;
				}
				list[j - 1] = w;

			}

		}
		return list;
	}

	/**
	 * Changes wList entries in place and does nothing if either list is null. Each wList entry
	 * takes the rain of the first rList entry with the same day-of-month text. Unmatched entries
	 * are left as they were.
	 */
	public void mergeWeatherList(Weather[] wList, Weather[] rList) {
		Log.i("WeatherJapan01", "mergeWeatherList:" + wList + "/" + rList);
		if (wList != null && rList != null) {
			int rain;
			for (int i = 0; i < wList.length; i++) {
				for (int j = 0; j < rList.length; j++) {
					if (wList[i].date.equals(rList[j].date)) {
						wList[i].rain = rList[j].rain;
						// The icon from rList is used only when the wList icon is exactly
						// "icon/44.gif".
						if (wList[i].iconURL.equals("icon/44.gif")) {
							wList[i].iconURL = rList[j].iconURL;
						}
						// Lower the rain chance for cloudy or sunny forecasts
						try {
							// Rain text that is missing or not an integer throws here, which skips
							// the adjustments; the rain copied above stays and the break below
							// still runs.
							rain = Integer.parseInt(wList[i].rain);

							// Cloudy: 80 or more loses 40 and 50–79 loses 20, e.g. 90 → 50 and 60
							// → 40; below 50 stays as is.
							if (wList[i].iconURL.equals(IconList.ICON_CLOUDY)) {
								if (rain >= 80) {
									wList[i].rain = "" + (rain - 40);
								} else if (rain >= 50) {
									wList[i].rain = "" + (rain - 20);
								}
							}
							// Sunny: 80 or more switches the icon to ICON_SUNNY_AND_RAINOVER and
							// loses 50 (90 → 40); 50–79 loses 30 (60 → 30).
							if (wList[i].iconURL.equals(IconList.ICON_SUNNY)) {
								if (rain >= 50) {
										if (rain >= 80) {
											wList[i].iconURL = IconList.ICON_SUNNY_AND_RAINOVER;
										}
									if (rain >= 80) {
										wList[i].rain = "" + (rain - 50);
									} else if (rain >= 50) {
										wList[i].rain = "" + (rain - 30);
									}
								}
							}
							// Same reductions as for cloudy: 80 or more loses 40, 50–79 loses 20.
							if (wList[i].iconURL
									.equals(IconList.ICON_LITTLE_CLOUDY)) {
								if (rain >= 50) {
									if (rain >= 80) {
										wList[i].rain = "" + (rain - 40);
									} else if (rain >= 50) {
										wList[i].rain = "" + (rain - 20);
									}
								}
							}
						} catch (NumberFormatException e) {
						}

						// Stops at the first date match, so later duplicates in rList are ignored.
						break;
					}

				}
			}
		}
	}

	/**
	 * Turns "a"/"p" suffixed hours into a 24-hour number: "12a" → "0", "9a" → "9", "3p" → "15",
	 * "12p" → 24 → "12". Anything without "a" that is not a number once "p" is removed throws
	 * NumberFormatException.
	 */
	private String changeHourText(String s) {
		String hour2 = s;
		int hour;
		if (s.indexOf("a") >= 0) {
			hour2 = s.replace("a", "");
			if (hour2.equals("12")) {
				hour2 = "0";
			}
		} else {
			hour = Integer.parseInt(s.replace("p", ""));
			hour += 12;
			if (hour == 24) {
				hour = 12;
			}
			hour2 = hour + "";
		}
		return hour2;
	}

}
