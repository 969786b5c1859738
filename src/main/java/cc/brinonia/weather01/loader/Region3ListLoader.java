/*
 * Fetches the regions under a first- and second-level region pair and parses the XML reply into
 * Region objects for Region3List. doInBackground posts region1 and region2, taken from params[1]
 * and params[2], to the URL in params[0] on a worker thread. onPostExecute, on the UI thread,
 * trims the text to its first tag, builds a new regionList with checkXML and gives it to
 * onLoadRegionList. A null download gives an empty list.
 */
package cc.brinonia.weather01.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;

import cc.brinonia.weather01.Region3List;
import cc.brinonia.weather01.object.Region;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Region3ListLoader extends  AsyncTask<String, Void, String> {

	private Region3List mMain;
	public String TAG_CLA = this.getClass().getSimpleName();
	private HttpLoader httpLoader;
	private ArrayList<Region> regionList;


	//	 XMLをパーサーする
	private final XmlPullParser xmlPullParser =  Xml.newPullParser();
	// ステータスとかメッセージとか記録用
	private String status = "";
	private String msg = "";


	//	インターネットをみにいくことを抽象化
	public Region3ListLoader(Context p_context, Region3List main){
		mMain = main;
		httpLoader = new HttpLoader(p_context);
	}


	@Override
	protected String doInBackground(String... params) {
		// 取得するパラメーターを作成。
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
		// params needs three entries: the URL first, then the region1 and region2 values, in that
		// order.
		nameValuePair.add(new BasicNameValuePair("region1", params[1]));
		nameValuePair.add(new BasicNameValuePair("region2", params[2]));
		// WEBからInputStreamで取得
		String html = httpLoader.getStringOnWeb(params[0],nameValuePair);
		return html;
	}

	@Override
	protected void onPostExecute(String html) {
		// Must be set before checkXML is called, since checkXML adds Regions to it.
		regionList = new ArrayList<Region>();

		// Example: "\n<?xml …" gives n = 1, so the leading newline is dropped. If there is no '<',
		// n = -1 is clamped to 0.
		if (html != null) {
// タグ文字列を探す。「<」を探す
			int n = html.indexOf("<");
// 最初のタグ以降の文字列を取得。「<」が無ければ全体を使う
			html = html.substring(Math.max(n, 0));

			// format XML
			checkXML(html);
			mMain.onLoadRegionList(regionList);
		} else {
			mMain.onLoadRegionList(regionList);
		}

	}

	/**
	 * Walks pull-parser events up to END_DOCUMENT. A list start tag appends a new Region, and id
	 * or name text fills the most recent one. str is reset at each end tag, so only text directly
	 * inside those tags is read. For example, <list><id>7</id></list> yields one Region with id 7
	 * and no name.
	 */
	private void checkXML(String p_str){


		int eventType = 0;
		String str = "";
		Region region = null;

		// patserの始まり

		try{
			xmlPullParser.setInput(new StringReader(p_str));
		}catch (XmlPullParserException | NullPointerException e1) {
			return;
		}
		try {
			eventType = xmlPullParser.getEventType();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
			return;
		}
		for (;eventType != XmlPullParser.END_DOCUMENT; ) {

			switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					str = xmlPullParser.getName();
					if(str.equals("list")){
						region = new Region();
						regionList.add(region);
					}
					break;
				case XmlPullParser.TEXT:
					if(str.equals("id")){
						region.id = Integer.valueOf( xmlPullParser.getText());
					}
					if(str.equals("name")){
						region.name = xmlPullParser.getText();
					}
					break;
				case XmlPullParser.END_TAG:
					str = "";
					break;
			}
			try {
				eventType = xmlPullParser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				// A parse or read error ends the walk, and the Regions added so far stay in
				// regionList.
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}

	}
}
