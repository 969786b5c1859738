/*
 * Tests InfoWebView. WeatherList's menu item 41 opens it on its page. Its WebViewClient keeps a
 * stack of started URLs that Back walks down until the screen finishes. Store links go to an
 * activity instead of the WebView, even when no activity can take them.
 */
package cc.brinonia.weather01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class InfoWebViewTest extends AppTest {
	private static final String PORTAL = "http://weather-portal.example/";

	@Test
	@Config(qualifiers = "ja")
	public void infoItemOpensItsPage() {
		DataBaseAccess.createDataBase(RuntimeEnvironment.getApplication());
		DataBaseAccess.updatePlace(5, "13101");
		WeatherList list = Robolectric.buildActivity(WeatherList.class,
				new Intent().putExtra("widgetid", 5)).setup().get();
		list.onOptionsItemSelected(shadowOf(list).getOptionsMenu().findItem(41));
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(InfoWebView.class.getName(), next.getComponent().getClassName());
		ActivityController<InfoWebView> c = Robolectric.buildActivity(InfoWebView.class, next).setup();
		WebView web = c.get().findViewById(R.id.web_view);
		assertEquals("http://www.jma.go.jp/jp/warn/", shadowOf(web).getLastLoadedUrl());
		// The lifecycle is run through to destroy, so pause, resume and teardown all pass with a
		// page loaded.
		c.pause().resume().pause().stop().destroy();
	}

	@Test
	public void backStackAndMarketLink() {
		String first = "http://www.jma.go.jp/jp/warn/", second = "http://www.jma.go.jp/jp/typh/";
		ActivityController<InfoWebView> c = Robolectric.buildActivity(InfoWebView.class,
				new Intent().putExtra("url", first).putExtra("title", "")).setup();
		InfoWebView info = c.get();
		WebView web = info.findViewById(R.id.web_view);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, first, null);
		client.onPageFinished(web, first);
		// With an empty title extra, the action bar shows the finished page's URL.
		assertEquals(first, info.getActionBar().getTitle());
		// An ordinary link returns false, so the WebView loads it itself.
		assertFalse(client.shouldOverrideUrlLoading(web, second));
		client.onPageStarted(web, second, null);
		client.onPageStarted(web, second, null); // reload: uses up the top copy
		client.onPageStarted(web, PORTAL, null); // stored twice
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=x"));
		Intent market = shadowOf(info).getNextStartedActivity();
		assertEquals("market://details?id=x", market.getDataString());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no store app
		// Even with no activity able to take it, the link is still kept out of the WebView.
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=x"));
		// After starts of first, second, second and the portal, Back loads the portal again, then
		// first, then finishes; the reload left no entry for second.
		assertEquals(PORTAL, back(info, web, client)); // the portal's second copy
		assertEquals(first, back(info, web, client));
		assertFalse(info.isFinishing());
		back(info, web, client);
		assertTrue(info.isFinishing());
		c.pause().stop().destroy();
	}

	/** Presses Back; the WebView then starts the page InfoWebView loads. */
	private String back(InfoWebView info, WebView web, WebViewClient client) {
		info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		String loaded = shadowOf(web).getLastLoadedUrl();
		if (!info.isFinishing()) {
			// The page start is played by hand, as a device's WebView would report it, so the page
			// Back loaded goes on the stack; it is skipped once the screen is finishing.
			client.onPageStarted(web, loaded, null);
		}
		return loaded;
	}
}
