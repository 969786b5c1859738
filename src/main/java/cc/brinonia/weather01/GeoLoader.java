/*
 * Looks up a place keyword with the geocoding service's XML endpoint and returns its coordinates
 * as an Android Location. loadXML builds the request URL, fetches the text through MyHttpClient
 * and creates the Location. It then has checkXML walk the response with the instance's pull
 * parser, writing the first latitude and longitude it can parse into the shared loc field. Calls
 * on one instance reuse both the parser and loc.
 */
package cc.brinonia.weather01;

import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GeoLoader {
    private final XmlPullParser xmlPullParser = Xml.newPullParser();
    private MyHttpClient mHttpClient = new MyHttpClient();
    private Location loc;
    
    GeoLoader() {
    	
    }
    
    public Location loadXML(String keyword) {
    	// Results are requested in Japanese, and the keyword is URI-encoded so spaces and symbols
    	// survive in the query.
    	String url = "http://maps.googleapis.com/maps/api/geocode/xml?address=";
		url += Uri.encode(keyword);
        url += "&sensor=false&language=ja";

    	String xmlTxt = mHttpClient.getStringOnWeb(url);
    	if (xmlTxt == null) {
    		return null;
    	}
        
    	// The keyword becomes the Location's provider name. Latitude and longitude start at 0 and
    	// stay there if the response holds no parsable values.
    	loc = new Location(keyword);
    	checkXML(xmlTxt);
    	
    	return loc;
    }
    
    private ArrayList<Weather> checkXML(String xmlTxt) {
        // Keeps the name of the last start tag, so each TEXT event is matched against the element
        // it follows.
        String tagName = "";
        ArrayList<Weather> ret = new ArrayList<Weather>();

        // SetInput
        try {
            xmlPullParser.setInput(new StringReader(xmlTxt));
        } catch (XmlPullParserException e) {
            Log.e(e.getLocalizedMessage(), e.getMessage());
        } catch (NullPointerException e) {
            Log.e(e.getLocalizedMessage(), e.getMessage());
        }

        // Parsing
        int eventType = 0;
        try {
            eventType = xmlPullParser.getEventType();
        } catch (XmlPullParserException e) {
            Log.e(e.getLocalizedMessage(), e.getMessage());
        }
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case (XmlPullParser.START_DOCUMENT):
                break;

            case (XmlPullParser.START_TAG):
                tagName = xmlPullParser.getName();

                // attribute
                int attributeCount = xmlPullParser.getAttributeCount();
                for (int i = 0; i < attributeCount; i++) {
                }
                break;

            case (XmlPullParser.END_TAG):
                break;

            case (XmlPullParser.TEXT):
            	if (tagName.equals("lat")) {
            		// Only the first value is kept: once latitude is non-zero, later lat elements
            		// are skipped. For example, 35.6 from the first lat element stays even if 35.5
            		// follows.
            		if (loc.getLatitude() == 0) {
		                try {
		                	double lat = Double.valueOf(xmlPullParser.getText()).doubleValue();
		                	loc.setLatitude(lat);
		                } catch (NumberFormatException e) {
		                	Log.i("WeatherJapan01", "lat:NumberFormatException");
		                }
            		}
            	}
            	
            	if (tagName.equals("lng")) {
            		if (loc.getLongitude() == 0) {
		                try {
		                	double lng = Double.valueOf(xmlPullParser.getText()).doubleValue();
		                	loc.setLongitude(lng);
		                } catch (NumberFormatException e) {
		                	Log.i("WeatherJapan01", "lng:NumberFormatException");
		                }
	            	}
            	}
                break;
            }
            try {
                eventType = xmlPullParser.next();
            } catch (XmlPullParserException e) {
                Log.e(e.getLocalizedMessage(), e.getMessage());
                // A parse or read error ends the walk, leaving whatever coordinates were already
                // set.
                break;
            } catch (IOException e) {
                Log.e(e.getLocalizedMessage(), e.getMessage());
                break;
            }
        }
        
        return ret;
    }
}
