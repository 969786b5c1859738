package cc.brinonia.weather01;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WeatherListTest extends AppTest {
	@Test
	public void freshInstallOpensSetting() {
		WeatherList list = Robolectric.buildActivity(WeatherList.class).setup().get();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(Setting.class.getName(), next.getComponent().getClassName());
	}
}
