package cc.brinonia.weather01;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WorldSearchTest extends AppTest {
	@Test
	public void placeUrlPutsLastWordFirst() {
		Context ctx = RuntimeEnvironment.getApplication();
		DataBaseAccess.createDataBase(ctx);
		DataBaseAccess.EnUpdatePlaceWorld(3, "Rio", "Rio de Janeiro", -22.9, -43.2);
		String page = "http://www.msn.com/ja-jp/weather/today/";
		assertEquals(page + "Janeiro,Rio/we-city--22.9,-43.2", PlaceList.EnGetPlaceURL(3, "Rio de Janeiro", ctx));
		assertEquals(page + "Lima, Peru/we-city--22.9,-43.2", PlaceList.EnGetPlaceURL(3, "Lima, Peru", ctx));
		assertEquals(page + "Lima/we-city--22.9,-43.2", PlaceList.EnGetPlaceURL(3, "Lima", ctx));
		ctx.getSharedPreferences("WeatherJapanPrefs", 0).edit().putInt("Units-3", 1).commit();
		assertEquals(page + "York,New/we-city--22.9,-43.2?weadegreetype=F", PlaceList.EnGetPlaceURL(3, "New York", ctx));
	}
}
