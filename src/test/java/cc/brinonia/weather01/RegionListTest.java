/*
 * Tests the world place picker. It covers the Region1List, Region2List, Region3List and
 * RegionPlaceList chain, keyword search, how the loaders read their XML, and rotation while a
 * screen is loading. The helpers drive the chain as the system would. tap starts a child for a
 * result, open builds that child from the started intent, and handUp passes the child's result
 * back to its parent. Results are therefore handed up from the deepest screen first. Lists arrive
 * asynchronously, so await polls with the main looper idled.
 */
package cc.brinonia.weather01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.brinonia.weather01.loader.Region1ListLoader;
import cc.brinonia.weather01.loader.Region2ListLoader;
import cc.brinonia.weather01.loader.Region3ListLoader;
import cc.brinonia.weather01.loader.RegionPlaceListLoader;
import cc.brinonia.weather01.loader.SearchWorldPlaceListLoader;
import cc.brinonia.weather01.object.Region;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class RegionListTest extends AppTest {
	private static void await(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of 50 ms, about five seconds; it returns without failing, and the
		// caller's assertion then decides.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for the activity's list to load from the server and returns it. */
	private static ListView list(Activity activity) throws InterruptedException {
		ListView list = activity.findViewById(R.id.RegionListView);
		// The adapter is set only once the load has finished.
		await(() -> list.getAdapter() != null);
		return list;
	}

	/** Taps a row of the activity's list and returns what that started for a result. */
	private static IntentForResult tap(Activity activity, int position) throws InterruptedException {
		shadowOf(list(activity)).performItemClick(position);
		// getNextStartedActivityForResult takes the entry off the queue, so each start is read
		// once.
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Opens the activity that was started for a result, as the system would. */
	private static Activity open(IntentForResult started) throws Exception {
		// The class comes from the started intent's component, so the screen the tap chose is the
		// one built.
		return Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class),
				started.intent).setup().get();
	}

	/** Hands the child's result to the activity that started it. */
	private static void handUp(Activity parent, IntentForResult started, Activity child) {
		// Plays the result delivery; idling then runs what the parent does with it, such as
		// finishing with its own result.
		shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An indented reply of one region, as a server that pretty-prints its XML sends it. */
	private static final String INDENTED = "<result>\n\t<list>\n\t\t<id>12</id>\n\t\t<name>韓国</name>\n\t\t<exist>true</exist>\n"
			+ "\t\t<code>KR</code>\n\t\t<region1_name>アジア</region1_name>\n\t</list>\n</result>\n";

	/** Runs the loader as if its fetch had got the indented reply, and returns the one region the activity then lists. */
	private static Region indented(Activity activity, AsyncTask<String, Void, String> loader) throws InterruptedException {
		ListView list = activity.findViewById(R.id.RegionListView);
		// The argument is unused because doInBackground is overridden; the loader's handling of
		// the returned text still runs as usual.
		loader.execute("");
		// Waits for exactly one row, the one region in the reply.
		await(() -> list.getCount() == 1);
		return (Region) list.getItemAtPosition(0);
	}

	/** Rotates the screen while its load still waits, then lets that load end. */
	private static void rotateWhileLoading(ActivityController<? extends Activity> screen, PausedExecutorService background) {
		// Kept so the test can check afterwards that the old screen got no list.
		ListView old = screen.get().findViewById(R.id.RegionListView);
		Dialog loading = ShadowDialog.getLatestDialog();
		// recreate destroys the screen while its task still waits on the paused executor, and the
		// loading dialog must close with it.
		screen.recreate();
		assertFalse(loading.isShowing());
		// Running the queued task now delivers its result after the old screen is gone.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(old.getAdapter()); // the old screen got no list
	}

	private static String extras(Intent result, String... keys) {
		StringBuilder values = new StringBuilder();
		for (String key : keys) {
			// A missing key appends the word null, which then shows up in the compared string.
			values.append(' ').append(result.getExtras().get(key));
		}
		// Drops the leading space, leaving the values joined by single spaces.
		return values.substring(1);
	}

	@Test
	public void pickerReturnsThePlaceWithItsPath() throws Exception {
		Activity r1 = Robolectric.buildActivity(Region1List.class, new Intent().putExtra("appWidgetId", 5)).setup().get();
		IntentForResult to2 = tap(r1, 0); // アジア
		Activity r2 = open(to2);
		IntentForResult to3 = tap(r2, 0); // 日本
		Activity r3 = open(to3);
		IntentForResult toPlace = tap(r3, 0); // 関東
		Activity places = open(toPlace);
		tap(places, 0); // 東京
		// The heading shows the path picked so far, joined by " > ".
		assertEquals("アジア > 日本 > 関東", ((TextView) places.findViewById(R.id.PlaceListText)).getText().toString());
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("東京", ((TextView) confirm.findViewById(R.id.Place1Text)).getText().toString());
		assertEquals("日本 - 関東", ((TextView) confirm.findViewById(R.id.Place2Text)).getText().toString());
		// Confirming sets the place screen's result, which is then handed up three levels with
		// each parent passing on its own.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		handUp(r3, toPlace, places);
		handUp(r2, to3, r3);
		handUp(r1, to2, r2);

		// Having got its child's result, the first screen finishes with code 20001 and the whole
		// path.
		assertTrue(r1.isFinishing());
		assertEquals(20001, shadowOf(r1).getResultCode());
		assertEquals("1 アジア 11 日本 111 関東 1001 東京 JP-TYO", extras(shadowOf(r1).getResultIntent(), "region1", "region1_name", "region2",
				"region2_name", "region3", "region3_name", "place", "place_name", "place_code"));
	}

	@Test
	public void searchReturnsThePlaceWithItsRegions() throws Exception {
		Activity search = Robolectric.buildActivity(SearchWorldPlaceList.class, new Intent().putExtra("appWidgetId", 5)).setup().get();
		EditText keyword = search.findViewById(R.id.KeywordText);
		keyword.setText("ロ");
		search.findViewById(R.id.SearchBtn).performClick();
		assertNull(ShadowDialog.getLatestDialog()); // one character: no search
		keyword.setText("ロンド");
		search.findViewById(R.id.SearchBtn).performClick();
		// Three characters are enough to search, and they find one place.
		assertEquals(1, list(search).getCount());
		tap(search, 0);

		// The search result carries the three region names as well as the place's number, name and
		// code.
		assertEquals(20001, shadowOf(search).getResultCode());
		assertEquals("ヨーロッパ イギリス イングランド 1007 ロンドン GB-LON", extras(shadowOf(search).getResultIntent(), "region1_name",
				"region2_name", "region3_name", "place", "place_name", "place_code"));
	}

	@Test
	public void loadersReadExistNoThirdLevelAndLeadingText() throws Exception {
		// exist: 日本 has a third level, 韓国 goes straight to its places with region3 -1.
		Activity r2 = Robolectric.buildActivity(Region2List.class, new Intent().putExtra("region1", 1).putExtra("region1_name", "アジア"))
				.setup().get();
		// A region whose exist flag is true leads to Region3List.
		assertEquals(Region3List.class.getName(), tap(r2, 0).intent.getComponent().getClassName());
		IntentForResult toPlace = tap(r2, 1);
		assertEquals(-1, toPlace.intent.getIntExtra("region3", 0));
		Activity places = open(toPlace);
		assertEquals(2, list(places).getCount()); // ソウル, 釜山
		// Without a third level the heading has two parts.
		assertEquals("アジア > 韓国", ((TextView) places.findViewById(R.id.PlaceListText)).getText().toString());

		// Region3List with no third level forwards at once, and closes when that list is left with Back.
		Activity r3 = Robolectric.buildActivity(Region3List.class, new Intent().putExtra("region1", 1).putExtra("region2", 12)
				.putExtra("region1_name", "アジア").putExtra("region2_name", "韓国")).setup().get();
		// The forward comes after an asynchronous step, so the test waits for it rather than
		// reading it at once.
		await(() -> shadowOf(r3).peekNextStartedActivityForResult() != null);
		IntentForResult forwarded = shadowOf(r3).getNextStartedActivityForResult();
		assertEquals(-1, forwarded.intent.getIntExtra("region3", 0));
		// A cancelled result plays Back on the forwarded list.
		shadowOf(r3).receiveResult(forwarded.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(r3.isFinishing());

		// A reply with text before its first tag.
		Region1List r1 = Robolectric.buildActivity(Region1List.class).setup().get();
		// Waits for the screen's own load first, so it cannot overwrite the list that this loader
		// fills.
		list(r1);
		new Region1ListLoader(r1, r1) {
			@Override
			protected String doInBackground(String... params) {
				// Text before the first tag must be skipped, and this reply has no exist field.
				return "Notice: cached\n<result><list><id>9</id><name>南極</name></list></result>";
			}
		}.execute("");
		ListView list = r1.findViewById(R.id.RegionListView);
		await(() -> list.getCount() == 1);
		assertEquals("南極", ((Region) list.getItemAtPosition(0)).name);
	}

	@Test
	public void loadersReadIndentedReplies() throws Exception {
		// Each loader reads its own field from the same reply: Region2ListLoader reads exist,
		// RegionPlaceListLoader reads code, and SearchWorldPlaceListLoader puts region1_name into
		// region1.
		Region1List r1 = Robolectric.buildActivity(Region1List.class).setup().get();
		Region region = indented(r1, new Region1ListLoader(r1, r1) {
			@Override protected String doInBackground(String... params) { return INDENTED; }
		});
		assertEquals("12 韓国", region.id + " " + region.name);
		Region2List r2 = Robolectric.buildActivity(Region2List.class).setup().get();
		region = indented(r2, new Region2ListLoader(r2, r2) {
			@Override protected String doInBackground(String... params) { return INDENTED; }
		});
		assertEquals("12 韓国 true", region.id + " " + region.name + " " + region.exist);
		Region3List r3 = Robolectric.buildActivity(Region3List.class).setup().get();
		assertEquals(12, indented(r3, new Region3ListLoader(r3, r3) {
			@Override protected String doInBackground(String... params) { return INDENTED; }
		}).id);
		RegionPlaceList places = Robolectric.buildActivity(RegionPlaceList.class).setup().get();
		region = indented(places, new RegionPlaceListLoader(places, places) {
			@Override protected String doInBackground(String... params) { return INDENTED; }
		});
		assertEquals("12 韓国 KR", region.id + " " + region.name + " " + region.code);
		SearchWorldPlaceList search = Robolectric.buildActivity(SearchWorldPlaceList.class).setup().get();
		region = indented(search, new SearchWorldPlaceListLoader(search, search) {
			@Override protected String doInBackground(String... params) { return INDENTED; }
		});
		assertEquals("12 韓国 アジア", region.id + " " + region.name + " " + region.region1);
	}

	@Test
	public void confirmingAPlaceWithoutRegionNames() throws Exception {
		Activity places = Robolectric.buildActivity(RegionPlaceList.class, new Intent().putExtra("region1", 1).putExtra("region1_name", "アジア")
				.putExtra("region2", 12).putExtra("region3", -1)).setup().get();
		tap(places, 0);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ソウル", ((TextView) confirm.findViewById(R.id.Place1Text)).getText().toString());
		assertEquals("", ((TextView) confirm.findViewById(R.id.Place2Text)).getText().toString());
	}

	@Test
	public void rotatingWhileLoadingClosesTheDialogAndLoadsAgain() throws Exception {
		// Every AsyncTask goes to a paused executor, so each load waits until runAll and the test
		// can rotate in between.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		Intent path = new Intent().putExtra("region1", 1).putExtra("region2", 11);
		// One intent with region1 and region2 serves all four screens.
		for (Class<? extends Activity> screen : List.of(Region1List.class, Region2List.class, Region3List.class, RegionPlaceList.class)) {
			ActivityController<? extends Activity> rotated = Robolectric.buildActivity(screen, path).setup();
			rotateWhileLoading(rotated, background);
			// The recreated screen loads again and gets its list.
			assertNotNull(((ListView) rotated.get().findViewById(R.id.RegionListView)).getAdapter());
		}
		ActivityController<SearchWorldPlaceList> search = Robolectric.buildActivity(SearchWorldPlaceList.class).setup();
		((EditText) search.get().findViewById(R.id.KeywordText)).setText("ロンド");
		search.get().findViewById(R.id.SearchBtn).performClick();
		// For search, only the closed dialog and the old screen's empty list are checked.
		rotateWhileLoading(search, background);
	}
}
