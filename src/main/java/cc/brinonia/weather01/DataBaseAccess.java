/*
 * Stores and reads per-widget weather data in a SQLite database through one connection held in
 * static fields, and maps place numbers to display names using the built-in PLACES table.
 * createDataBase or checkDB must run first, because they create the helper that openDB uses;
 * createDataBase also creates the five tables. Every table is keyed by the widget id stored as
 * text. Writes replace a widget's rows inside a transaction, deleting before inserting, and list
 * reads return rows in the order of the no column. The weather3 table also records which place a
 * widget shows: its placeNo column holds a PLACES number, a number above 500 resolved through
 * PlaceList, or "world", and lookups fall back to empty strings, -1 or default objects when no row
 * exists.
 */
package cc.brinonia.weather01;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;

import java.util.Date;

public class DataBaseAccess {
	public static String TAG_CLA="DataBaseAccess"; 
	
	// {name, placeNo, code, code}; entries with placeNo "0" are prefecture headers
	public static String[][] PLACES = { 
		{"北海道","0",""},
		{"稚内","1","35636","802001214"}, 
		{"旭川" ,"2","2058","JAXX0005"}, 
		{"留萌","3","9758223","802001212"},
		{"札幌","4","JAXX0078","9773337"},
		{"岩見沢","5","9768956","802001210"},
		{"倶知安","6","9764701","JAXX0072"},
		{"網走","7","532","802001211"},
		{"北見","8","9766365","802001208"},
		{"紋別","9","21691","802001219"},
		{"根室","10","22946","802001223"},
		{"釧路","11","17531","802001206"},
		{"帯広","12","24101","802001207"},
		{"室蘭","13","22380","802001205"},
		{"浦河","14","9752544","802001607"},
		{"函館","15","JAXX0014","802001202"},
		{"江差","16","10394","802001361"},
		{"青森県","0",""},
		{"青森","17","JAXX0004","802002201"},
		{"むつ","18","10034328","802002208"},
		{"八戸","19","13195","802002203"},
		{"岩手県","0",""},
		{"盛岡","22","JAXX0103","802003201"},
		{"宮古","23","9763134","802003202"},
		{"大船渡","24","9760236","802003203"},
		{"宮城県","0",""},
		{"仙台","25","JAXX0104","10208331"},
		{"白石","26","9756047","802004206"},
		{"秋田県","0",""},
		{"秋田","20","JAXX0001","802005201"},
		{"横手","21","9751343","802005203"},
		{"山形県","0",""},
		{"山形","27","37054","802006201"},
		{"米沢","28","37264","802006202"},
		{"酒田","29","JAXX0076","802006204"},
		{"新庄","30","10205795","9756428"},
		{"福島県","0",""},
		{"福島","31","JAXX0010","802007201"},
		{"小名浜","32","9759342","9755221"},
		{"若松","33","9752205","859"},
		{"茨城県","0",""},
		{"水戸","54","JAXX0053","802008201"},
		{"土浦","55","34032","802008203"},
		{"栃木県","0",""},
		{"宇都宮","56","JAXX0094","802009201"},
		{"大田原","57","9758710","802009210"},
		{"群馬県","0",""},
		{"前橋","58","19738","802010201"},
		{"みなかみ","59","10207134","9760532"},
		{"埼玉県","0",""},
		{"さいたま","60","JAXX0068","802011105"},
		{"熊谷","61","9765254","802011202"},
		{"秩父","62","9773551","802011207"},
		{"千葉県","0",""},
		{"千葉","67","JAXX0006","10208091"},
		{"銚子","68","JAXX0007","802012202"},
		{"館山","69","32847","802012205"},
		{"東京都","0",""},
		{"東京","63","JAXX0085","10109946"},
		{"大島","64","9758917","10208058"},
		{"八丈島","65","9765974","10208056"},
		{"父島","66","9773543","9773543"},
		{"神奈川県","0",""},
		{"横浜","70","JAXX0099","10038593"},
		{"小田原","71","24162","802014206"},
		{"新潟県","0",""},
		{"新潟","50","JAXX0061","802015201"},
		{"長岡","51","JAXX0054","802015202"},
		{"高田","52","10207262","9769082"},
		{"相川","53","9774990","10207998"},
		{"富山県","0",""},
		{"富山","44","JAXX0086","802016201"},
		{"伏木","45","800005520","JAXX0082"},
		{"石川県","0",""},
		{"金沢","46","JAXX0030","802017201"},
		{"輪島","47","35620","802017204"},
		{"福井県","0",""},
		{"福井","48","11537","802018201"},
		{"敦賀","49","34038","802018202"},
		{"山梨県","0",""},
		{"甲府","75","JAXX0041","802019201"},
		{"河口湖","76","9766972","9756505"},
		{"長野県","0",""},
		{"長野","72","JAXX0105","802020201"},
		{"松本","73","20608","802020202"},
		{"飯田","74","9769840","14752"},
		{"静岡県","0",""},
		{"静岡","34","JAXX0107","802022101"},
		{"網代","35","10204415","9774019"},
		{"三島","36","10208239","21483"},
		{"浜松","37","13327","802022202"},
		{"愛知県","0",""},
		{"名古屋","38","JAXX0057","9773475"},
		{"豊橋","39","33813","802023201"},
		{"岐阜県","0",""},
		{"岐阜","40","JAXX0012","802021201"},
		{"高山","41","32582","802021203"},
		{"三重県","0",""},
		{"津","42","JAXX0089","802024201"},
		{"尾鷲","43","24864","802024209"},
		{"滋賀県","0",""},
		{"大津","77","10204758","JAXX0073"},
		{"彦根","78","13996","802025202"},
		{"京都府","0",""},
		{"京都","79","JAXX0047","10038590"},
		{"舞鶴","80","19856","802026202"},
		{"大阪府","0",""},
		{"大阪","81","JAXX0071","9766406"},
		{"奈良県","0",""},
		{"奈良","84","JAXX0060","802029201"},
		{"風屋","85","800006420","10207618"},
		{"和歌山県","0",""},
		{"和歌山","86","JAXX0095","802030201"},
		{"潮岬","87","30691","32686"},
		{"兵庫県","0",""},
		{"神戸","82","JAXX0040","10038466"},
		{"豊岡","83","10206189","9753323"},
		{"岡山県","0",""},
		{"岡山","88","JAXX0065","802033201"},
		{"津山","89","10208309","34045"},
		{"広島県","0",""},
		{"広島","90","JAXX0018","10207495"},
		{"庄原","91","10112448","802034210"},
		{"島根県","0",""},
		{"松江","92","20606","802032201"},
		{"浜田","93","10204351","13323"},
		{"西郷","94","10208237","9774615"},
		{"鳥取県","0",""},
		{"鳥取","95","33771","802031201"},
		{"米子","96","10206048","37262"},
		{"山口県","0",""},
		{"下関","97","JAXX0080","802035201"},
		{"山口","98","JAXX0096","802035203"},
		{"柳井","99","9751650","802035212"},
		{"萩","100","13227","802035204"},
		{"徳島県","0",""},
		{"徳島","101","33565","802036201"},
		{"日和佐","102","14073","9774520"},
		{"香川県","0",""},
		{"高松","103","JAXX0081","802037201"},
		{"愛媛県","0",""},
		{"松山","104","JAXX0052","802038201"},
		{"新居浜","105","9761267","802038205"},
		{"宇和島","106","34661","802038203"},
		{"高知県","0",""},
		{"高知","107","17037","802039201"},
		{"室戸","108","22382","9762542"},
		{"清水","109","10204580","32103"},
		{"福岡県","0",""},
		{"福岡","110","JAXX0009","10207308"},
		{"八幡","111","10205639","JAXX0039"},
		{"飯塚","112","JAXX0023","802040205"},
		{"久留米","113","JAXX0046","802040203"},
		{"大分県","0",""},
		{"大分","114","10204496","24244"},
		{"中津","115","10206098","22582"},
		{"日田","116","9770513","802044204"},
		{"佐伯","117","10205278","9758022"},
		{"長崎県","0",""},
		{"長崎","118","JAXX0055","802042201"},
		{"佐世保","119","JAXX0079","802042202"},
		{"厳原","120","800000700","15270"},
		{"福江","121","800000800","9772662"},
		{"佐賀県","0",""},
		{"佐賀","122","28553","802041201"},
		{"伊万里","123","9769608","802041205"},
		{"熊本県","0",""},
		{"熊本","124","JAXX0043","802043201"},
		{"阿蘇乙姫","125","10207157","802043214"},
		{"牛深","126","9752471","9763659"},
		{"人吉","127","14070","802043203"},
		{"宮崎県","0",""},
		{"宮崎","128","JAXX0110","802045201"},
		{"延岡","129","23480","802045203"},
		{"都城","130","21556","802045202"},
		{"高千穂","131","10207069","802045441"},
		{"鹿児島県","0",""},
		{"鹿児島","132","JAXX0028","802046201"},
		{"鹿屋","133","9767466","802046203"},
		{"種子島","134","32705","9760970"},
		{"名瀬","135","9761419","802046222"},
		{"沖縄県","0",""},
		{"那覇","136","JAXX0058","802047201"},
		{"名護","137","JAXX0056","802047209"},
		{"久米島","138","9765200","10207013"},
		{"南大東島","139","9763640","10207011"},
		{"宮古島","140","9763130","802047214"},
		{"石垣島","141","9769282","15097"},
		{"与那国島","142","9751308","9751308"}
		
		};
	
	
	/**
	 * Created lazily by createDataBase or checkDB; openDB calls getWritableDatabase on it, so any
	 * accessor called before either of those throws a NullPointerException.
	 */
	private static DatabaseHelper helper ;
	
	/**
	 * One connection shared by every static method; since closeDB does nothing, it stays open
	 * after the first successful open and is reused.
	 */
	private static SQLiteDatabase db;
	/**
	 * Opens a connection only when there is none or the previous one was closed, so repeated calls
	 * are cheap.
	 */
	private static void openDB(){

		if(db==null||db.isOpen()==false){

			// The catch rethrows unchanged, so a failure to open reaches the caller and the method
			// that called openDB goes no further.
			try{
				db = helper.getWritableDatabase();
			} catch (SQLiteException e) {
				throw e;
			}
		}
	}
	// The database is kept open between calls
	private static void closeDB(){
	}
	// Binds each value as text to the statement's placeholders; null is stored as "null"
	private static void bindTexts(SQLiteStatement stmt, Object... values){
		// Placeholders are 1-based, so values at array positions 0, 1, 2 fill placeholders 1, 2,
		// 3; numbers such as a double latitude 35.68 are stored as the text "35.68".
		for(int i = 0; i < values.length; i++)
			stmt.bindString(i + 1, String.valueOf(values[i]));
	}
	/**
	 * Must run before the other accessors unless checkDB has already set up the helper; "if NOT
	 * exists" makes repeated calls harmless, and the transaction creates all five tables or none.
	 */
	public static void createDataBase(Context context){
		if(helper==null){
			helper = new DatabaseHelper(context);
		}

    	
		openDB();
		db.beginTransaction();
		try {
			// getWeatherList reads these columns by position, so their order (widgetid 0, no 1,
			// placeNo 2 through uptime 10) must stay as written.
			db.execSQL(
	                 "create table if NOT exists weather3 (widgetid text, no int, placeNo text, date text, day text, icon text, weather text, tempMax text, tempMin text, rain text, uptime text);");
			db.execSQL(
					"create table if NOT exists weather3_world (widgetid text, no int, region1 text, region2 text, region3 text, name text, code text);");
			db.execSQL(
					"create table if NOT exists weather3_updatetime (widgetid text, uptime text);");
			db.execSQL(
		                 "create table if NOT exists weather3_hour (widgetid text, no int, hour text, weather text, temp text, rain text);");
			db.execSQL(
		                 "create table if NOT exists en_weather4_world (widgetid text, name1 text, name2 text, lat text, lng text);");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();		
        }
		closeDB();
		
	}
	/**
	 * Builds one Weather per weather3 row of the widget, in ascending no order; with no rows the
	 * result is an empty array, not null.
	 */
	public static Weather[] getWeatherList(int mAppWidgetId) {
		Weather[] weatherList = null;
		String sql;
		openDB();
		db.beginTransaction();
		try {
			sql =
	                 "SELECT * FROM weather3 WHERE widgetid='" + mAppWidgetId + "' ORDER BY no";
			Cursor c = db.rawQuery(sql, null);
			// The loop runs getCount times and advances once per pass; with zero rows it never
			// runs, so reading from the cursor while it is not on a row never happens.
			c.moveToFirst();
			weatherList = new Weather[c.getCount()];
			for (int i = 0; i < c.getCount(); i++) {
				Weather weather = new Weather();
				// Column 2 is placeNo, so each Weather's place carries the widget's place number.
				weather.place = c.getString(2);
				weather.date = c.getString(3);
				weather.day = c.getString(4);
				weather.iconURL = c.getString(5);
				weather.weatherType = c.getString(6);
				weather.tempMax = c.getString(7);
				weather.tempMin = c.getString(8);
				weather.rain = c.getString(9);
				weather.uptime = c.getString(10);
				weatherList[i] = weather;
				c.moveToNext();
			}
			
			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();		
        }
		closeDB();
		return weatherList;
	}
	/**
	 * Same pattern as getWeatherList over weather3_hour, whose columns from position 2 onward are
	 * hour, weather, temp and rain.
	 */
	public static DayWeather[] getDayWeatherList(int mAppWidgetId) {
		DayWeather[] weatherList = null;
		String sql;
		openDB();
		db.beginTransaction();
		try {
			sql =
	                 "SELECT * FROM weather3_hour WHERE widgetid='" + mAppWidgetId + "' ORDER BY no";
			Cursor c = db.rawQuery(sql, null);
			c.moveToFirst();
			weatherList = new DayWeather[c.getCount()];
			for (int i = 0; i < c.getCount(); i++) {
				DayWeather weather = new DayWeather();
				weather.hour = c.getString(2);
				weather.weather = c.getString(3);
				weather.temp = c.getString(4);
				weather.rain = c.getString(5);
				weatherList[i] = weather;
				c.moveToNext();
			}
			
			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();		
        }
		closeDB();
		return weatherList;
	}
	
	/**
	 * Replaces the widget's forecast rows and its update time in one transaction; a failure in any
	 * statement rolls back both tables to their previous rows.
	 */
	public static void setWeatherList(int mAppWidgetId, Weather[] list) {
		String sql;
        SQLiteStatement stmt;
        Date dt = new Date();
        // Date.getMonth is zero-based, hence the +1; each part is zero-padded to two digits.
        String mm;int mmm = dt.getMonth()+1;
        if(mmm < 10)
        	mm = "0" + mmm;
        else
        	mm = "" + mmm;
        String dd;
        if(dt.getDate() < 10)
        	dd = "0" + dt.getDate();
        else
        	dd = "" + dt.getDate();
        String h;
        if(dt.getHours() < 10)
        	h = "0" + dt.getHours();
        else
        	h = "" + dt.getHours();
        String m;
        if(dt.getMinutes() < 10)
        	m = "0" + dt.getMinutes();
        else
        	m = "" + dt.getMinutes();
        String s;
        if(dt.getSeconds() < 10)
        	s = "0" + dt.getSeconds();
        else
        	s = "" + dt.getSeconds();
        // Example: 5 March at 9:07:03 gives "03/05 09:07:03", the same shape as getUpdateTime's
        // "--/-- --:--:--" default.
        String dts = mm + "/" + dd + " " +h + ":" +m + ":" + s;
        
        String placeNo = getPlaceNo(mAppWidgetId);
        
    	openDB();
		db.beginTransaction();
		try {
		
	        // This also removes the single row written by updatePlace, so afterwards getPlaceNo
	        // returns the place field of the inserted Weather entries; with an empty list it
	        // returns "".
	        sql = "delete from weather3 WHERE widgetid='" + mAppWidgetId
	                 + "'";
	        stmt = db.compileStatement(sql);
	        stmt.execute();
	        String sql2 = "delete from weather3_updatetime WHERE widgetid='" + mAppWidgetId
            + "'";
	        stmt = db.compileStatement(sql2);
			stmt.execute();
	        
	        // Row no is the array index, so getWeatherList returns the entries in the same order
	        // they were passed in.
	        for (int i = 0; i < list.length; i++) {
	        	Weather weather = list[i];
		        sql = "insert into weather3 values ('" + mAppWidgetId
		                 + "','" + i + "',?,?,?,?,?,?,?,?,?);";
		        stmt = db.compileStatement(sql);
		        bindTexts(stmt, weather.place, weather.date, weather.day, weather.iconURL,
		                 weather.weatherType, weather.tempMax, weather.tempMin, weather.rain,
		                 weather.uptime);
		        stmt.executeInsert();
	        }
	        // Deleting the old row first keeps one update-time row per widget, which getUpdateTime
	        // reads.
	        sql = "insert into weather3_updatetime values ('" + mAppWidgetId
            + "','" + dts + "');";
	        stmt = db.compileStatement(sql);
	        stmt.execute();
        
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		closeDB();
	}
	
	
	/**
	 * Replaces the widget's hourly rows in one transaction; row no is the array index, so
	 * getDayWeatherList keeps the order.
	 */
	public static void setDayWeatherList(int mAppWidgetId, DayWeather[] list) {
		String sql;
        SQLiteStatement stmt;
        
    	openDB();
		db.beginTransaction();
		try {
	        sql = "delete from weather3_hour WHERE widgetid='" + mAppWidgetId
	                 + "'";
	        stmt = db.compileStatement(sql);
	        stmt.execute();
	        for (int i = 0; i < list.length; i++) {
	        	DayWeather weather = list[i];
		        sql = "insert into weather3_hour values ('" + mAppWidgetId
		                 + "','" + i + "',?,?,?,?);";
		        stmt = db.compileStatement(sql);
		        // The four values fill hour, weather, temp and rain after widgetid and no.
		        bindTexts(stmt, weather.hour, weather.weather, weather.temp, weather.rain);
	        stmt.executeInsert();
	        }
	
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		closeDB();
	}
	
	
	
	
	/**
	 * Returns the time text stored by setWeatherList, or the dashed placeholder when the widget
	 * has none.
	 */
	public static String getUpdateTime(int mAppWidgetId){
		String dtText = "--/-- --:--:--";
    	String sql;
		openDB();
		sql =
	        "select uptime from weather3_updatetime WHERE widgetid='" + mAppWidgetId + "'";
		Cursor c = db.rawQuery(sql, null);
		if(c.getCount()>0){
			c.moveToFirst();
			dtText = c.getString(0);
		}
			
		c.close();	
		closeDB();
		return dtText;
	}
	
	/**
	 * Returns the code column of the widget's weather3_world row, or "" when there is no such row.
	 */
	private static String getPlaceCodeWorld(int mAppWidgetId){
		String sql;
		openDB();
		sql =
	                 "select code from weather3_world WHERE widgetid='" + mAppWidgetId + "'";
		Cursor c = db.rawQuery(sql, null);
		String code = "";
		if(c.getCount()>0){
			c.moveToFirst();
			code = c.getString(0);
		}
			
		c.close();	
		closeDB();
		return code;
	}
	
	/**
	 * Gives a location only for place numbers above 500, which come from PlaceList; "", "world"
	 * and PLACES numbers yield null.
	 */
	public static Location getPlaceLocation(int mAppWidgetId) {
		Location loc=null;
		String placeNo = getPlaceNo(mAppWidgetId);
        if(placeNo != ""&&placeNo.equals("world")==false)
        	if(Integer.valueOf(placeNo) > 500)
        		loc = PlaceList.getPlaceLocation(Integer.valueOf(placeNo));
		return loc;
	}
	
	
	/**
	 * Returns {region, name}: both null for no stored place or "en", world text from
	 * weather3_world for "world", PlaceList text above 500, and otherwise a PLACES lookup.
	 */
	public static String[] getPlaceText(int mAppWidgetId) {
		String placeNo = getPlaceNo(mAppWidgetId);
		String[] placeText = new String[2];
        if(placeNo == "")
       	 return placeText;
        if(placeNo.equals("world"))
       	 {
       	 placeText[0] = getRegionTextWorld(mAppWidgetId);
       	 placeText[1] = getPlaceTextWorld(mAppWidgetId);
       	 }
        else if(placeNo.equals("en"))
        {
       	 
        }
        else
        if(Integer.valueOf(placeNo) > 500)
      	 placeText = PlaceList.getPlaceText(Integer.valueOf(placeNo));
        else{
			String text = "";
			String pre = "";
			// pre follows the last header row seen, so when the match is found it is that entry's
			// prefecture; for "25" the scan passes "宮城県" and stops at "仙台". With no match, name is
			// "" and pre ends as the last header, "沖縄県".
			for(int i=0; i< PLACES.length; i++){
				if(PLACES[i][1].equals("0"))
				{pre = PLACES[i][0];}
				if(PLACES[i][1].equals(placeNo))
				{text = PLACES[i][0];break;}
			}
			placeText[0] = pre;
			placeText[1] = text;
			return placeText;
		}
		return placeText;
	}

	/**
	 * Returns only the name column of the widget's world row, or "" when there is none.
	 */
	private static String getPlaceTextWorld(int mAppWidgetId) {
		String sql;
		openDB();
		sql =
	                 "select region1,region2,region3,name from weather3_world WHERE widgetid='" + mAppWidgetId + "'";
		Cursor c = db.rawQuery(sql, null);
		String placeText = "",region1="",region2="",region3="",name="";
		if(c.getCount()>0){
			c.moveToFirst();
			region1 = c.getString(0);
			region2 = c.getString(1);
			region3 = c.getString(2);
			name = c.getString(3);
		placeText = name;
		}
			
		c.close();	
		closeDB();
		return placeText;
	}
	/**
	 * Joins region2 and region3 with " - "; region1 and name are read but not used. Example:
	 * region2 "A", region3 "B" gives "A - B"; empty region2 gives " - B"; no row gives "".
	 */
	private static String getRegionTextWorld(int mAppWidgetId) {
		String sql;
		openDB();
		sql =
	                 "select region1,region2,region3,name from weather3_world WHERE widgetid='" + mAppWidgetId + "'";
		Cursor c = db.rawQuery(sql, null);
		String placeText = "";
		String region1="",region2="",region3="",name="";
		if(c.getCount()>0){
			c.moveToFirst();
			region1 = c.getString(0);
			region2 = c.getString(1);
			region3 = c.getString(2);
			name = c.getString(3);
		}
		if(region2.equals("")==false)
			placeText = placeText + region2;
		if(region3.equals("")==false)
			placeText = placeText + " - " + region3;
		
		c.close();	
		closeDB();
		return placeText;
	}
	
	/**
	 * Same lookup as getPlaceText's number branches, but from a number instead of the stored
	 * place.
	 */
	public static String[] getPlaceTextFromPlaceNo(int no){
		String[] placeText = new String[2];
		if(no > 500)
	      	 placeText = PlaceList.getPlaceText(no);
	        else{
				String text = "";
				String pre = "";
				for(int i=0; i< PLACES.length; i++){
					if(PLACES[i][1].equals("0"))
					{pre = PLACES[i][0];}
					if(PLACES[i][1].equals("" + no))
					{text = PLACES[i][0];break;}
				}
				placeText[0] = pre;
				placeText[1] = text;
				return placeText;
			}
		return placeText;
	}
	// Returns {prefecture index, place name, place number}
	public static String[] getPlaceTextAndPrefFromPlaceNo(int no){
		String[] placeText = {"","",""};
		
			String text = "";
			String no2 = "";
			String pre = "";
			// preNo starts at -1 and rises at each header, so it counts headers from 0. Example:
			// 25 passes 北海道 0, 青森県 1, 岩手県 2, 宮城県 3, giving {"3","仙台","25"}; 0 matches the first
			// header itself, giving {"0","北海道","0"}.
			int preNo = -1;
			for(int i=0; i< PLACES.length; i++){
				if(PLACES[i][1].equals("0"))
				{pre = PLACES[i][0];preNo++;}
				
				if(PLACES[i][1].equals("" + no))
				{text = PLACES[i][0];no2 = PLACES[i][1];break;}
			}
			placeText[0] = "" + preNo;
			placeText[1] = text;
			placeText[2] = no2;
			return placeText;
	}
	
	/**
	 * Reads placeNo from the first weather3 row of the widget; rows come from setWeatherList or
	 * updatePlace, and "" means none is stored.
	 */
	public static String getPlaceNo(int mAppWidgetId) {
		String sql;
		openDB();
		sql =
	                 "select placeNo from weather3 WHERE widgetid='" + mAppWidgetId + "'";
		Cursor c = db.rawQuery(sql, null);
		String placeNo = "";
		if(c.getCount()>0){
			c.moveToFirst();
			placeNo = c.getString(0);
		}
			
		c.close();	
		closeDB();
		return placeNo;
	}
	
	/**
	 * Returns the no value written by updatePlaceWorld, or -1 when the widget has no world row.
	 */
	public static int getPlaceNoWorld(int mAppWidgetId) {
		
		String sql;
		openDB();
		sql =
	                 "select no from weather3_world WHERE widgetid='" + mAppWidgetId + "'";
		Cursor c = db.rawQuery(sql, null);
		int placeNo = -1;
		if(c.getCount()>0){
			c.moveToFirst();
			placeNo = c.getInt(0);
		}
			
		c.close();	
		closeDB();
		return placeNo;
	}
	/**
	 * Replaces the widget's weather3 rows with one row holding only the place number, and clears
	 * its en_weather4_world row. Its hourly and world rows are left, and getWeatherList right
	 * after returns one Weather with only place set.
	 */
	public static void updatePlace(int mAppWidgetId, String no){
		String sql;
		SQLiteStatement stmt;
		openDB();
		db.beginTransaction();
		try {
		sql =
	                 "delete from weather3 WHERE widgetid='" + mAppWidgetId + "';";
		stmt = db.compileStatement(sql);
		stmt.execute();
		// en
		sql =
                "delete from en_weather4_world WHERE widgetid='" + mAppWidgetId + "';";
        stmt = db.compileStatement(sql);
        stmt.execute();
		
		sql =
	                 "INSERT INTO weather3 (widgetid, no, placeNo) VALUES ('" + mAppWidgetId + "','0',?);";
		stmt = db.compileStatement(sql);
		bindTexts(stmt, no);
		stmt.executeInsert();
		
		
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
	    }
		closeDB();
		
	}
	/**
	 * Clears the widget's rows in four tables, then marks its place as "world" and stores the
	 * region, name and code record that getPlaceText and getPlaceNoWorld read.
	 */
	public static void updatePlaceWorld(int mAppWidgetId, int no, String r1, String r2, String r3, String name, String code){
		String sql;
		SQLiteStatement stmt;
		openDB();
		db.beginTransaction();
		try {
		sql =
	                 "delete from weather3 WHERE widgetid='" + mAppWidgetId + "';";
		stmt = db.compileStatement(sql);
		stmt.execute();
		
		// hour
		sql =
                "delete from weather3_hour WHERE widgetid='" + mAppWidgetId + "';";
        stmt = db.compileStatement(sql);
        stmt.execute();
		// world
		sql =
                "delete from weather3_world WHERE widgetid='" + mAppWidgetId + "';";
        stmt = db.compileStatement(sql);
        stmt.execute();
		// en
		sql =
                "delete from en_weather4_world WHERE widgetid='" + mAppWidgetId + "';";
    stmt = db.compileStatement(sql);
    stmt.execute();
		
		sql =
	                 "INSERT INTO weather3 (widgetid, no, placeNo) VALUES ('" + mAppWidgetId + "','0','world');";
		stmt = db.compileStatement(sql);
		stmt.executeInsert();
		sql =
                "INSERT INTO weather3_world (widgetid, no, region1, region2, region3, name, code) VALUES ('" 
                         + mAppWidgetId + "','"
                         + no + "',?,?,?,?,?);";
        stmt = db.compileStatement(sql);
        bindTexts(stmt, r1, r2, r3, name, code);
        stmt.executeInsert();
		
		
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
	    }
		closeDB();
		
	}
	/**
	 * Clears the same four tables as updatePlaceWorld and also marks the place as "world", but
	 * stores the names and coordinates in en_weather4_world; getPlaceText for this widget then
	 * finds no world row and returns "" for region and name.
	 */
	public static void EnUpdatePlaceWorld(int widgetid, String name1, String name2, double lat, double lng){
		String sql;
		SQLiteStatement stmt;
		openDB();
		db.beginTransaction();
		try {
		sql =
	                 "delete from weather3 WHERE widgetid='" + widgetid + "';";
		stmt = db.compileStatement(sql);
		stmt.execute();
		
		// hour
		sql =
                "delete from weather3_hour WHERE widgetid='" + widgetid + "';";
        stmt = db.compileStatement(sql);
        stmt.execute();
	
		// world
				sql =
		                "delete from weather3_world WHERE widgetid='" + widgetid + "';";
				stmt = db.compileStatement(sql);
				stmt.execute();
		// en
		sql =
                "delete from en_weather4_world WHERE widgetid='" + widgetid + "';";
		stmt = db.compileStatement(sql);
		stmt.execute();
		sql =
	                 "INSERT INTO weather3 (widgetid, no, placeNo) VALUES ('" + widgetid + "','0','world');";
		stmt = db.compileStatement(sql);
		stmt.executeInsert();
		sql =
                "INSERT INTO en_weather4_world (widgetid, name1, name2, lat, lng) VALUES ('" 
                      + widgetid      
                   + "',?,?,?,?);";
        stmt = db.compileStatement(sql);
        // lat and lng are stored as text, which EnGetLocation parses back with Double.valueOf.
        bindTexts(stmt, name1, name2, lat, lng);
        stmt.executeInsert(); 
		
		
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
	    }
		closeDB();
		
	}
	/**
	 * True when the widget has at least one en_weather4_world row.
	 */
	public static boolean EnCheckExist(int widgetid){
		String sql;
		boolean b = false;
		sql =
        "select name1 from en_weather4_world WHERE widgetid='" + widgetid + "'";
		Cursor c;
		openDB();
		c = db.rawQuery(sql, null);
		if(c.getCount()>0)
			{b = true;
			};
	
		c.close();	
		closeDB();
		return b;
	}
	/**
	 * Returns {name1, name2}; both stay null when the widget has no row.
	 */
	public static String[] EnGetName(int widgetid){
		String sql;
		String[] names = new String[2];
		sql =
        "select name1,name2 from en_weather4_world WHERE widgetid='" + widgetid + "'";
		Cursor c;
		openDB();
		c = db.rawQuery(sql, null);
		if(c.getCount()>0)
		{c.moveToFirst();names[0] = c.getString(0);names[1] = c.getString(1);
		};
		c.close();	
		closeDB();
		return names;
	}
	/**
	 * Returns a Location with provider "gps"; without a stored row its coordinates stay at the
	 * Location defaults.
	 */
	public static Location EnGetLocation(int widgetid){
		String sql;
		Location loc = new Location("gps");
		sql =
	                 "select lat,lng from en_weather4_world WHERE widgetid='" + widgetid + "'";
		Cursor c;
		openDB();
		c = db.rawQuery(sql, null);
		if(c.getCount()>0){
			c.moveToFirst();
			String lat = c.getString(0);
			String lng = c.getString(1);
			loc.setLatitude(Double.valueOf(lat));
			loc.setLongitude(Double.valueOf(lng));
		}
			
		c.close();
		closeDB();
		return loc;
	}
	/**
	 * GROUP BY gives one row per widget, so the array has one Place per widget that has weather3
	 * rows; placeNo comes from one row of that widget's group.
	 */
	public static Place[] getAllPlaceList() {
		Place[] placeList = null;
		String sql;
		openDB();
		db.beginTransaction();
		try {
			sql =
	                 "SELECT * FROM weather3 GROUP BY widgetid";
			Cursor c = db.rawQuery(sql, null);
			c.moveToFirst();
			placeList = new Place[c.getCount()];
			for(int i = 0; i < c.getCount(); i++){
				Place place = new Place();
				// widgetid is stored as text and parsed back to an int here.
				place.widgetid = Integer.valueOf(c.getString(0));
				place.placeNo = c.getString(2);
				placeList[i] = place;
				c.moveToNext();
			}
			
			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();		
        }
		closeDB();
		return placeList;
	}
	
	/**
	 * Removes the widget's rows from weather3, weather3_hour, weather3_world and en_weather4_world
	 * in one transaction.
	 */
	public static void deleteWidgetData(int mAppWidgetId) {
		String sql;
		SQLiteStatement stmt;
		openDB();
		db.beginTransaction();
		try {
		sql =
	                 "delete from weather3 WHERE widgetid='" + String.valueOf(mAppWidgetId) + "';";
		stmt = db.compileStatement(sql);
		stmt.execute();
		
		// hour
		sql =
                "delete from weather3_hour WHERE widgetid='" + String.valueOf(mAppWidgetId) + "';";
        stmt = db.compileStatement(sql);
        stmt.execute();
		// world
		sql =
                "delete from weather3_world WHERE widgetid='" + String.valueOf(mAppWidgetId) + "';";
        stmt = db.compileStatement(sql);
        stmt.execute();
		// en
		sql =
                "delete from en_weather4_world WHERE widgetid='" + String.valueOf(mAppWidgetId) + "';";
	stmt = db.compileStatement(sql);
	stmt.execute();
		
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();		
        }
		closeDB();
	}
	
	/**
	 * The condition matches every row whose widget id text is not "-1", so these three tables are
	 * emptied of all widgets.
	 */
	public static void deleteAllWidgetData() {
		String sql;
		SQLiteStatement stmt;
		openDB();
		db.beginTransaction();
		try {
		sql =
	                 "delete from weather3 WHERE widgetid!='-1';";
		stmt = db.compileStatement(sql);
		stmt.execute();
		
		// hour
		sql =
                "delete from weather3_hour WHERE widgetid!='-1';";
        stmt = db.compileStatement(sql);
        stmt.execute();
		// world
		sql =
                "delete from weather3_world WHERE widgetid!='-1';";
        stmt = db.compileStatement(sql);
        stmt.execute();
		
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();		
        }
		closeDB();
	}
	
	/**
	 * Sets up the helper and opens the connection without creating tables; it opens only when no
	 * connection object exists, leaving a closed one for openDB to reopen.
	 */
	public static void checkDB(Context context){
		if(helper==null)
			helper = new DatabaseHelper(context);
		if(db==null)
			db = helper.getWritableDatabase();
	}
	
	/**
	 * Opens the file "weatherjapan01" at schema version 1; its callbacks do nothing, so the schema
	 * comes only from createDataBase.
	 */
	static class DatabaseHelper extends SQLiteOpenHelper {

	     public DatabaseHelper(Context context) {
	         super(context, "weatherjapan01", null, 1);
	     }

	     // Tables are created in createDataBase
	     @Override
	     public void onCreate(SQLiteDatabase db) {
	     }

	     /**
	      * Raising the version in the constructor would call this and leave the existing tables
	      * unchanged.
	      */
	     @Override
	     public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	     }
	 }
}
