/*
 * Tests DataLoader on the forecast pages for place 13005 stored under id 7. It covers the ten-day
 * lists that loadXML and loadXMLRain read from one URL, their merge, the eight hourly entries, the
 * Fahrenheit switch in the saved units, and loads given a damaged or cut-off page.
 */
package cc.brinonia.weather01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DataLoaderTest extends AppTest {
	@Test
	public void readsTenDaysAndHoursMergedFromBothPagesInCelsiusOrFahrenheit() {
		Context ctx = RuntimeEnvironment.getApplication();
		DataBaseAccess.createDataBase(ctx);
		DataBaseAccess.updatePlace(7, "13005");
		String placeNo = DataBaseAccess.getPlaceNo(7);
		String url = PlaceList.getPlaceURL(7, placeNo, ctx);
		DataLoader loader = new DataLoader();
		Weather[] days = loader.loadXML(url, placeNo, 7);
		Weather[] en = loader.loadXMLRain(url, placeNo, 7);
		loader.mergeWeatherList(days, en);
		assertEquals(10, days.length);
		assertEquals(10, en.length);
		for (Weather w : days) {
			// After the merge no day may keep icon/44.gif, which the merge replaces with the other
			// list's icon.
			assertTrue(w.tempMax.matches("-?\\d+") && w.tempMin.matches("-?\\d+") && w.rain.matches("\\d+"));
			assertNotEquals("icon/44.gif", w.iconURL);
		}
		assertEquals(8, loader.dayList.length);
		for (DayWeather h : loader.dayList) {
			assertTrue(h.hour.matches("\\d+") && h.temp.matches("-?\\d+") && h.rain.matches("\\d+"));
			assertNotEquals("icon/44.gif", h.weather);
		}

		ctx.getSharedPreferences("WeatherJapanPrefs", Context.MODE_PRIVATE).edit().putInt("Units-7", 1).commit();
		Weather[] f = new DataLoader().loadXML(PlaceList.getPlaceURL(7, placeNo, ctx), placeNo, 7);
		// The multiplication by 9 is done in int arithmetic before the division by 5.0, so a
		// Celsius max of 20 must read round(180 / 5.0 + 32) = 68.
		assertEquals(Math.round(Integer.parseInt(days[1].tempMax) * 9 / 5.0 + 32), Integer.parseInt(f[1].tempMax));
	}

	@Test
	public void damagedPagesEndTheirLoad() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		DataBaseAccess.createDataBase(ctx);
		DataLoader loader = new DataLoader();
		// Every fetched page loses the word Precipitation, so loadXMLRain finds no rain label, yet
		// it still returns ten days with the last one's rain at 0.
		reply(loader, url -> new MyHttpClient().getStringOnWeb(url).replace("Precipitation", ""));
		Weather[] en = loader.loadXMLRain(PlaceList.getPlaceURL(7, "13005", ctx), "13005", 7);
		assertEquals(10, en.length);
		assertEquals("0", en[9].rain);
		// a world feed cut short ends its parse with what was read
		DataLoaderWorld world = new DataLoaderWorld();
		reply(world, url -> "<rss><channel><title>天気</title><item><description>晴れ</description><l");
		// No whole item comes before the cut, so nothing is returned; inTime fails a parse that
		// gets stuck there after ten seconds.
		assertEquals(0, inTime(() -> world.loadXML("http://www.msn.com/", "world")).length);
	}
}
