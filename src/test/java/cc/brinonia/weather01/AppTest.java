package cc.brinonia.weather01;

import java.lang.reflect.Field;

import cc.brinonia.stub.StandInServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: each test gets a fresh database, since DataBaseAccess keeps its helper
 * and connection in static fields across Robolectric's per-test applications.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Before
	public void resetDataBase() throws Exception {
		StandInServer.start();
		for (String name : new String[] { "helper", "db" }) {
			Field f = DataBaseAccess.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}
}
