/*
 * Downloads a small XML document and keeps the str attribute of its keywords element in the public
 * keywords field. loadXML fetches the text with MyHttpClient and, if any text comes back, parses
 * it with the single pull parser held by the instance.
 */
package cc.brinonia.weather01;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AdKeywordsLoader {

	public String TAG_CLA = this.getClass().getSimpleName();

	private final String KEYWORDS_URL = 
			"http://www.app-vendor.example/works/weatherjapan/admob.xml";

	private final XmlPullParser xmlPullParser = Xml.newPullParser();

	public String keywords = "";
	
	private MyHttpClient mHttpClient;
	
	public AdKeywordsLoader() {
		mHttpClient = new MyHttpClient();
	}
	
	public void loadXML() {
		String xmlStr = mHttpClient.getStringOnWeb(KEYWORDS_URL);
		if (xmlStr != null) {
			checkXML(xmlStr);
		}
	}
	
	/**
	 * Returns an empty string when the document is read to its end, and null when input cannot be
	 * set or parsing fails. Keywords found before a failure stay set, and with several keywords
	 * elements the last one wins.
	 */
	private String checkXML(String xml) {
		String err = "";
		try {
			xmlPullParser.setInput(new StringReader(xml));
		} catch (XmlPullParserException | NullPointerException e) {
			return null;
		}

		int eventType;
		try {
			eventType = xmlPullParser.getEventType();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		}
		// 開始タグの名前
		String tag = "";

		work: while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// 次のテキストを要素名として参照する
					tag = xmlPullParser.getName();

					if ("channel".equals(tag)) {
						// アトリビュートの解析
						int num = xmlPullParser.getAttributeCount();
						for (int i = 0; i < num; i++) {
						}
					}
					if ("keywords".equals(tag)) {
						// アトリビュートの解析
						int num = xmlPullParser.getAttributeCount();
						for (int i = 0; i < num; i++) {
							if ("str".equals(xmlPullParser.getAttributeName(i))) {
								keywords = xmlPullParser.getAttributeValue(i);
							}
						}
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
			}
			try {
				// Parser errors and I/O errors both end the loop with a null result.
				eventType = xmlPullParser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				err = null;
				break work;
			} catch (IOException e) {
				e.printStackTrace();
				err = null;
				break work;
			}
		}
		return err;
	}

}
