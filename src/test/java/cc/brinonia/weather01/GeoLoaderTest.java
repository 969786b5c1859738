/*
 * Checks the three geocoding loaders. EnGeoLoader finds a place by name, and GeoNameLoader names
 * the place nearest to a point. GeoLoader sends the whole name as its address parameter and still
 * gives a latitude when the reply stops inside a tag.
 */
package cc.brinonia.weather01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import cc.brinonia.weather01.object.EnPlaceData;

import java.net.URI;
import java.util.ArrayList;

import org.junit.Test;

public class GeoLoaderTest extends AppTest {
	@Test
	public void geocodesNamesAndPointsIntoPlaces() {
		// The name is passed already URL-encoded, with %20 for the space.
		ArrayList<EnPlaceData> found = new EnGeoLoader().loadXML("new%20york", "en");
		assertEquals(1, found.size());
		assertEquals("New York", found.get(0).name1);
		assertEquals("New York, NY, USA", found.get(0).name2);
		assertEquals(-74.006, found.get(0).lng, 0.001);

		ArrayList<EnPlaceData> near = new GeoNameLoader().loadXML("ja", 35.7, 139.7);
		assertEquals("東京", near.get(0).name1);
		assertEquals("東京,東京都,JP", near.get(0).name2);

		// A name with no match gives an empty list rather than null.
		assertTrue(new EnGeoLoader().loadXML("zzqx", "en").isEmpty());
	}

	@Test
	public void xmlGeocodingAsksForTheWholeNameAndEndsOnAReplyCutShort() throws Exception {
		String[] asked = new String[1];
		GeoLoader geo = new GeoLoader();
		reply(geo, url -> {
			// Decoding the query the way a server does shows whether the apostrophe, commas and
			// ampersand reached it inside the one address value.
			asked[0] = Uri.parse(URI.create(url).toString()).getQueryParameter("address"); // as a server reads it
			return "<GeocodeResponse><status>OK</status><result><geometry><location><lat>17.12</lat><l";
		});
		assertEquals(17.12, inTime(() -> geo.loadXML("St. John's,Antigua & Barbuda,")).getLatitude(), 0);
		assertEquals("St. John's,Antigua & Barbuda,", asked[0]);
	}
}
