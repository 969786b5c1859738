/*
 * Checks PlaceList.getPlaceURL, which turns a place number and the unit saved for an id into a
 * forecast URL. It also checks DataLoader.mergeWeatherList, which matches the second list's days
 * to the first by date and then sets the first list's rain and icon.
 */
package cc.brinonia.weather01;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ForecastRulesTest extends AppTest {
	@Test
	public void placeUrlForMunicipalityAreaOutOfRangeAndFahrenheit() {
		Context ctx = RuntimeEnvironment.getApplication();
		String chiyoda = "http://www.msn.com/ja-jp/weather/today/JP/千代田区,東京都,日本/we-city-35.694003,139.753595";
		// Units-1 is not saved yet, so the URL asks for Celsius.
		assertEquals(chiyoda + "?weadegreetype=C", PlaceList.getPlaceURL(1, "13005", ctx));
		// an area is read at its main town's place
		assertEquals(chiyoda + "?weadegreetype=C", PlaceList.getPlaceURL(1, "63", ctx));
		assertEquals("http://www.msn.com/ja-jp/weather/today/JP/与那国町,沖縄県,日本/we-city-24.468056,123.004722?weadegreetype=C",
				PlaceList.getPlaceURL(1, "142", ctx));
		// 48001 has no place, so the result is empty rather than a URL.
		assertEquals("", PlaceList.getPlaceURL(1, "48001", ctx));
		ctx.getSharedPreferences("WeatherJapanPrefs", Context.MODE_PRIVATE).edit().putInt("Units-1", 1).commit();
		assertEquals(chiyoda + "?weadegreetype=F", PlaceList.getPlaceURL(1, "63", ctx));
	}

	private static Weather day(String date, String icon, String rain) {
		Weather w = new Weather();
		w.date = date;
		w.iconURL = icon;
		w.rain = rain;
		return w;
	}

	@Test
	public void mergeTakesRainByDateAndLowersItForCloudsAndSun() {
		// Row 0: cloudy with 90 in the second list becomes rain 50 and stays cloudy. Row 3: sunny
		// with 85 becomes 35 and takes ICON_SUNNY_AND_RAINOVER.
		String[][] cases = { // ja icon, en rain, merged rain, merged icon
				{ IconList.ICON_CLOUDY, "90", "50", IconList.ICON_CLOUDY },
				{ IconList.ICON_CLOUDY, "60", "40", IconList.ICON_CLOUDY },
				{ IconList.ICON_CLOUDY, "40", "40", IconList.ICON_CLOUDY },
				{ IconList.ICON_SUNNY, "85", "35", IconList.ICON_SUNNY_AND_RAINOVER },
				{ IconList.ICON_SUNNY, "60", "30", IconList.ICON_SUNNY },
				{ IconList.ICON_LITTLE_CLOUDY, "80", "40", IconList.ICON_LITTLE_CLOUDY },
				{ IconList.ICON_LITTLE_CLOUDY, "50", "30", IconList.ICON_LITTLE_CLOUDY },
				{ "icon/6.gif", "90", "90", "icon/6.gif" },
				{ "icon/44.gif", "70", "50", IconList.ICON_CLOUDY }, // unknown sky: the en page's icon
				{ IconList.ICON_CLOUDY, "--", "--", IconList.ICON_CLOUDY } };
		// ja is one entry longer than en, so the day with no match sits at its end.
		Weather[] ja = new Weather[cases.length + 1];
		Weather[] en = new Weather[cases.length];
		for (int i = 0; i < cases.length; i++) {
			ja[i] = day("" + (i + 1), cases[i][0], "0");
			// The second list is filled in reverse, so only matching by date, not by index, can
			// pass.
			en[cases.length - 1 - i] = day("" + (i + 1), IconList.ICON_CLOUDY, cases[i][1]);
		}
		ja[cases.length] = day("30", IconList.ICON_SUNNY, "5"); // no en day with that date
		new DataLoader().mergeWeatherList(ja, en);
		for (int i = 0; i < cases.length; i++) {
			assertEquals("case " + i, cases[i][2], ja[i].rain);
			assertEquals("case " + i, cases[i][3], ja[i].iconURL);
		}
		// A day with no match keeps its own rain.
		assertEquals("5", ja[cases.length].rain);
	}
}
