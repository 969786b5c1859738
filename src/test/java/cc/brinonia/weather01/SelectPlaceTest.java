/*
 * Opens the place picker in Japanese, expands one prefecture, taps its first area, checks the
 * two-line choice dialog and returns the place number that comes back with result code 20001.
 */
package cc.brinonia.weather01;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@Config(qualifiers = "ja")
public class SelectPlaceTest extends AppTest {
	/** Opens 東京都 (group 12), taps its first area 東京 and picks dialog item i; returns placeNo. */
	private int pick(int item) {
		SelectPlace select = Robolectric.buildActivity(SelectPlace.class).setup().get();
		ExpandableListView list = select.getExpandableListView();
		list.performItemClick(null, 12, 0);
		// With group 12 expanded, its first child takes flat position 13, the row right after the
		// group.
		list.performItemClick(null, 13, 0);
		ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		assertEquals("東京", items.getItem(0));
		assertEquals(" - 千代田区", items.getItem(1));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		assertEquals(20001, shadowOf(select).getResultCode());
		// The default -1 makes a missing extra fail the caller's assertion.
		return shadowOf(select).getResultIntent().getIntExtra("placeNo", -1);
	}

	@Test
	public void returnsAnAreaOrAMunicipality() {
		assertEquals(63, pick(0));
		assertEquals(13005, pick(1));
	}
}
