/*
 * Asks the Google Geocoding JSON service for a place name in a given language and turns each
 * result with a location into an EnPlaceData holding coordinates and name parts. The public list
 * field is replaced on every call and is also the return value. A failed download returns null. A
 * JSON error ends parsing and returns whatever entries were added before it.
 */
package cc.brinonia.weather01;

import android.util.Log;
import android.util.Xml;

import cc.brinonia.weather01.object.EnPlaceData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class EnGeoLoader {
	
	private final XmlPullParser xmlPullParser = Xml.newPullParser();

	private MyHttpClient mHttpClient;
	
	public ArrayList<EnPlaceData> list;
	
	EnGeoLoader(){
		mHttpClient = new MyHttpClient();
	}

	public ArrayList<EnPlaceData> loadXML(String name, String lang) {
		list = new ArrayList<EnPlaceData>();

		String url = "http://maps.googleapis.com/maps/api/geocode/json?address="
				+ name + "&sensor=false&language="+lang;

		Log.i("loadXML", url);
		String json = mHttpClient.getStringOnWeb(url);
		
		if (json == null) {
			return null;
		}

			EnPlaceData dt;
			
			double latG;
			double lngG;
			String nameG;
			
			try {
				JSONObject aJSONObject = new JSONObject(json);
				JSONArray result = aJSONObject.getJSONArray("results");
				Log.i("loadXML", "length:"+result.length());
				for (int i=0;i<result.length();++i) {
					nameG=result.getJSONObject(i).getString("formatted_address");
					JSONObject geo  =result.getJSONObject(i).getJSONObject("geometry");
					if(geo != null){
						JSONObject loc  =geo.getJSONObject("location");
						if(loc != null){
							dt = new EnPlaceData();
							latG = loc.getDouble("lat");
							lngG = loc.getDouble("lng");
							Log.i("WeatherJapan01","name:"+nameG);
							Log.i("WeatherJapan01","latlng:"+latG+","+lngG);
							// With a comma, name1 is the text before the first comma, e.g.
							// "Sapporo, Hokkaido, Japan" → "Sapporo". With only spaces, name1 is
							// the last word. With neither, name1 and name2 stay unset while lat
							// and lng are still filled.
							if(nameG.indexOf(",")>=0){
								dt.name1 = nameG.split(",")[0];
								dt.name2 = nameG;
							}else if(nameG.indexOf(" ")>=0){
								String parts[] = nameG.split(" ");
								dt.name1 = parts[parts.length-1];
								dt.name2 = nameG;
							}
							dt.lat = latG;
							dt.lng = lngG;
							list.add(dt);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		return list;
	}
	
}
