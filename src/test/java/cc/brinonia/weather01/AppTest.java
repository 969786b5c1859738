package cc.brinonia.weather01;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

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

	/** Has the loader's own client answer each URL with what reply gives for it. */
	static void reply(Object loader, UnaryOperator<String> reply) throws Exception {
		Field client = loader.getClass().getDeclaredField("mHttpClient");
		client.setAccessible(true);
		client.set(loader, new MyHttpClient() {
			@Override
			public String getStringOnWeb(String url) {
				return reply.apply(url);
			}
		});
	}

	/** Runs the call on a daemon thread and waits at most 10 s, so a hang fails the test instead of the build. */
	static <T> T inTime(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
		return task.get(10, TimeUnit.SECONDS);
	}
}
