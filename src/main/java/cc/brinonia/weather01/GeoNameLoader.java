/*
 * Turns a latitude and longitude into a list of named places by calling the geocoding service's
 * JSON reverse lookup. loadXML resets the public list field and fetches the response. For each
 * result it reads the locality, first-level administrative area and country short names, plus the
 * result's own coordinates, into an EnPlaceData entry.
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

public class GeoNameLoader {
    private final XmlPullParser xmlPullParser = Xml.newPullParser();
    private MyHttpClient mHttpClient = new MyHttpClient();
    public ArrayList<EnPlaceData> list;
    
    GeoNameLoader() {
    	
    }
    
    public ArrayList<EnPlaceData> loadXML(String lang, double lat, double lng) {
    	list = new ArrayList<EnPlaceData>();
    	
    	String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng=";
		// The doubles are joined with Java's default formatting, so 35.0 and 139.5 give
		// latlng=35.0,139.5.
		url += lat + "," + lng;
        url += "&language=" + lang + "&sensor=false";
        
        Log.i("loadXML", url);
        
    	String jsonTxt = mHttpClient.getStringOnWeb(url);
    	if (jsonTxt == null) {
    		return null;
    	}
        
    	try {
    		JSONObject obj = new JSONObject(jsonTxt);
    		JSONArray results = obj.getJSONArray("results");
    		
    		for (int i=0; i<results.length(); i++) {
    			// search address
    			String formatted_address = results.getJSONObject(i).getString("formatted_address");
    			JSONArray address_components = results.getJSONObject(i).getJSONArray("address_components");
    			String short_name_country = "";
    			String short_name_administrative_area_level_1 = "";
    			String short_name_locality = "";
    			for (int j=0; j<address_components.length(); j++) {
    				JSONObject o = address_components.getJSONObject(j);
    				JSONArray types = o.getJSONArray("types");
    				// A component's first matching type decides which name it fills, and a later
    				// component of the same type overwrites the earlier one.
    				for (int k=0; k<types.length(); k++) {
    					String t = types.getString(k);
    					if (t.equals("country")) {
    						short_name_country = o.getString("short_name");
    						break;
    					} else if (t.equals("administrative_area_level_1")) {
    						short_name_administrative_area_level_1 = o.getString("short_name");
    						break;
    					} else if (t.equals("locality")) {
    						short_name_locality = o.getString("short_name");
    						break;
    					}
    				}
    			}
    			
    			// search location
    			JSONObject geometry = results.getJSONObject(i).getJSONObject("geometry");
    			if (geometry != null) {
    				JSONObject location = geometry.getJSONObject("location");
    				if (location != null) {
		    			EnPlaceData dt = new EnPlaceData();
		    			double lat2 = location.getDouble("lat");
		    			double lng2 = location.getDouble("lng");
		    			String[] sp = formatted_address.split(",");
		    			dt.name1 = short_name_locality;
		    			// Missing parts stay empty. For example, a result with only an area B and
		    			// a country C yields name1 "" and name2 ",B,C".
		    			dt.name2 = short_name_locality + "," + short_name_administrative_area_level_1 + "," + short_name_country;
		    			dt.lat = lat2;
		    			dt.lng = lng2;
		    			list.add(dt);
    				}
    			}
    		}
		} catch (JSONException e) {
			// A missing key or a wrong type stops parsing here, and the entries added before it
			// are still returned.
			e.printStackTrace();
		}
        
    	return list;
    }
}
