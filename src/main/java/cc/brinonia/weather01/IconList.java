/*
 * Maps weather descriptions to icon asset paths, and icon numbers to drawable resource ids.
 * getIconURL handles Japanese forecast phrases and getIconURL_US handles English ones. Both try
 * exact phrases first, then fall back to substring checks in a fixed order, and end with a default
 * path, so neither ever returns null. getIcon is separate and only translates a number into the
 * matching R.drawable entry. The four ICON_ fields are shared by both text mappers.
 */
package cc.brinonia.weather01;

public class IconList { 
	public static String ICON_SUNNY 				= "icon/32.gif";
	public static String ICON_SUNNY_AND_RAINOVER 	= "icon/48.gif";
	public static String ICON_CLOUDY 				= "icon/26.gif";
	public static String ICON_LITTLE_CLOUDY 		= "icon/34.gif";
	
	/**
	 * w must be non-null, since equals is called on it first. Exact matches win over the substring
	 * rules, so 曇り時々晴れ maps to icon/51.gif rather than the mixed sunny-and-cloudy path
	 * icon/30.gif.
	 */
	static String getIconURL(String w) {
		if (w.equals("晴天")) {
			return ICON_SUNNY;
		} else if (w.equals("晴れ")) {
			return ICON_SUNNY;
		} else if (w.equals("おおむね晴れ")) {
			return ICON_SUNNY;
		} else if (w.equals("曇り")) {
			return ICON_CLOUDY;
		} else if (w.equals("薄曇り")) {
			return ICON_LITTLE_CLOUDY;
		} else if (w.equals("ほぼ曇り")) {
			return "icon/51.gif";
		} else if (w.equals("所により曇り")) {
			return "icon/27.gif";
		} else if (w.equals("にわか雨")) {
			return "icon/49.gif";
		} else if (w.equals("雨")) {
			return "icon/6.gif";
		} else if (w.equals("みぞれ")) {
			return "icon/7.gif";
		} else if (w.equals("雪")) {
			return "icon/13.gif";
		} else if (w.equals("晴れ時々曇り")) {
			return "icon/34.gif";
		} else if (w.equals("晴れのち曇り")) {
			return "icon/60.gif";
		} else if (w.equals("晴れ時々雨")) {
			return "icon/49.gif";
		} else if (w.equals("晴れのち雨")) {
			return "icon/61.gif";
		} else if (w.equals("晴れ時々雪")) {
			return "icon/41.gif";
		} else if (w.equals("晴れのち雪")) {
			return "icon/62.gif";
		} else if (w.equals("曇り時々晴れ")) {
			return "icon/51.gif";
		} else if (w.equals("曇りのち晴れ")) {
			return "icon/63.gif";
		} else if (w.equals("曇り時々雨")) {
			return "icon/52.gif";
		} else if (w.equals("曇りのち雨")) {
			return "icon/64.gif";
		} else if (w.equals("曇り時々雪")) {
			return "icon/53.gif";
		} else if (w.equals("曇りのち雪")) {
			return "icon/65.gif";
		} else if (w.equals("雨時々晴れ")) {
			return "icon/54.gif";
		} else if (w.equals("雨のち晴れ")) {
			return "icon/66.gif";
		} else if (w.equals("雨時々曇り")) {
			return "icon/55.gif";
		} else if (w.equals("雨のち曇り")) {
			return "icon/67.gif";
		} else if (w.equals("雨時々雪")) {
			return "icon/56.gif";
		} else if (w.equals("雨のち雪")) {
			return "icon/68.gif";
		} else if (w.equals("にわか雨のち晴天")) {
			return "icon/66.gif";
		} else if (w.equals("霧")) {
			return "icon/20.gif";
		} else if (w.equals("にわか雪")) {
			return "icon/50.gif";
		} else if (w.indexOf("晴") >= 0 && w.indexOf("曇") >= 0) {
			return "icon/30.gif";
		} else if (w.indexOf("晴") >= 0 && w.indexOf("雨") >= 0) {
			return "icon/49.gif";
		} else if (w.indexOf("晴") >= 0 && w.indexOf("雪") >= 0) {
			return "icon/50.gif";
		} else if (w.indexOf("曇") >= 0 && w.indexOf("雨") >= 0) {
			return "icon/52.gif";
		} else if (w.indexOf("曇") >= 0 && w.indexOf("雪") >= 0) {
			return "icon/53.gif";
		} else if (w.indexOf("雨") >= 0 && w.indexOf("雪") >= 0) {
			return "icon/56.gif";
		} else if (w.indexOf("雪") >= 0) {
			return "icon/13.gif";
		} else if (w.indexOf("雨") >= 0) {
			return "icon/12.gif";
		} else if (w.indexOf("曇") >= 0) {
			return ICON_CLOUDY;
		} else if (w.indexOf("晴") >= 0) {
			return ICON_SUNNY;
		} else if (w.indexOf("霧") >= 0) {
			return "icon/20.gif";
		}
				
		// Any text with none of the known phrases or characters, including an empty string, gets
		// this default.
		return "icon/44.gif";
	}
	
	/**
	 * Uses the same scheme for English text. Matching is case-sensitive: the exact phrase "snow"
	 * is lowercase while the substring rules look for "Snow", so "Heavy snow" matches neither and
	 * gets the default icon/44.gif.
	 */
	static String getIconURL_US(String w) {
		if (w.equals("Sunny")) {
			return ICON_SUNNY;
		} else if (w.equals("Clear")) {
		    return ICON_SUNNY;
		} else if (w.equals("Mostly Cloudy")) {
			return "icon/27.gif";
		} else if (w.equals("Mostly Clear")) {
			return "icon/27.gif";
		} else if (w.equals("Mostly Sunny")) {
			return ICON_SUNNY;
		} else if (w.equals("Cloudy")) {
			return ICON_CLOUDY;
		} else if (w.equals("Rain")) {
			return "icon/6.gif";
		} else if (w.equals("snow")) {
			return "icon/13.gif";
		} else if (w.equals("Partly Sunny")) {
			return "icon/27.gif";
		} else if (w.equals("Partly Cloudy")) {
			return "icon/51.gif";
		} else if (w.equals("Light Rain Showers")) {
			return "icon/49.gif";
		} else if (w.equals("Fog")) {
			return "icon/20.gif";
		} else if (w.equals("T-Storms")) {
			return "icon/56.gif";
		} else if (w.indexOf("Sunny") >= 0 && w.indexOf("Cloudy") >= 0) {
			return "icon/30.gif";
		} else if (w.indexOf("Sunny") >= 0 && w.indexOf("Rain") >= 0) {
			return "icon/49.gif";
		} else if (w.indexOf("Sunny") >= 0 && w.indexOf("Snow") >= 0) {
			return "icon/50.gif";
		} else if (w.indexOf("Cloudy") >= 0 && w.indexOf("Rain") >= 0) {
			return "icon/52.gif";
		} else if (w.indexOf("Cloudy") >= 0 && w.indexOf("Snow") >= 0) {
			return "icon/53.gif";
		} else if (w.indexOf("Rain") >= 0 && w.indexOf("Snow") >= 0) {
			return "icon/56.gif";
		} else if (w.indexOf("Snow") >= 0) {
			return "icon/13.gif";
		} else if (w.indexOf("Rain") >= 0) {
			return "icon/12.gif";
		} else if (w.indexOf("Cloudy") >= 0) {
			return ICON_CLOUDY;
		} else if (w.indexOf("Sunny") >= 0) {
			return ICON_SUNNY;
		} else if (w.indexOf("Clear") >= 0) {
			return ICON_SUNNY;
		} else if (w.indexOf("Fog") >= 0) {
			return "icon/20.gif";
		}
		return "icon/44.gif";
	}
	
	/**
	 * Returns the drawable id R.drawable.iconN for n from 1 to 83. Any other value, such as 0 or
	 * 84, leaves drID at 0.
	 */
	static int getIcon(int n) {
		int drID = 0;
		if (n == 1) {
			drID = R.drawable.icon1;
		} else if (n == 2) {
			drID = R.drawable.icon2;
		} else if (n == 3) {
			drID = R.drawable.icon3;
		} else if (n == 4) {
			drID = R.drawable.icon4;
		} else if (n == 5) {
			drID = R.drawable.icon5;
		} else if (n == 6) {
			drID = R.drawable.icon6;
		} else if (n == 7) {
			drID = R.drawable.icon7;
		} else if (n == 8) {
			drID = R.drawable.icon8;
		} else if (n == 9) {
			drID = R.drawable.icon9;
		} else if (n == 10) {
			drID = R.drawable.icon10;
		} else if (n == 11) {
			drID = R.drawable.icon11;
		} else if (n == 12) {
			drID = R.drawable.icon12;
		} else if (n == 13) {
			drID = R.drawable.icon13;
		} else if (n == 14) {
			drID = R.drawable.icon14;
		} else if (n == 15) {
			drID = R.drawable.icon15;
		} else if (n == 16) {
			drID = R.drawable.icon16;
		} else if (n == 17) {
			drID = R.drawable.icon17;
		} else if (n == 18) {
			drID = R.drawable.icon18;
		} else if (n == 19) {
			drID = R.drawable.icon19;
		} else if (n == 20) {
			drID = R.drawable.icon20;
		} else if (n == 21) {
			drID = R.drawable.icon21;
		} else if (n == 22) {
			drID = R.drawable.icon22;
		} else if (n == 23) {
			drID = R.drawable.icon23;
		} else if (n == 24) {
			drID = R.drawable.icon24;
		} else if (n == 25) {
			drID = R.drawable.icon25;
		} else if (n == 26) {
			drID = R.drawable.icon26;
		} else if (n == 27) {
			drID = R.drawable.icon27;
		} else if (n == 28) {
			drID = R.drawable.icon28;
		} else if (n == 29) {
			drID = R.drawable.icon29;
		} else if (n == 30) {
			drID = R.drawable.icon30;
		} else if (n == 31) {
			drID = R.drawable.icon31;
		} else if (n == 32) {
			drID = R.drawable.icon32;
		} else if (n == 33) {
			drID = R.drawable.icon33;
		} else if (n == 34) {
			drID = R.drawable.icon34;
		} else if (n == 35) {
			drID = R.drawable.icon35;
		} else if (n == 36) {
			drID = R.drawable.icon36;
		} else if (n == 37) {
			drID = R.drawable.icon37;
		} else if (n == 38) {
			drID = R.drawable.icon38;
		} else if (n == 39) {
			drID = R.drawable.icon39;
		} else if (n == 40) {
			drID = R.drawable.icon40;
		} else if (n == 41) {
			drID = R.drawable.icon41;
		} else if (n == 42) {
			drID = R.drawable.icon42;
		} else if (n == 43) {
			drID = R.drawable.icon43;
		} else if (n == 44) {
			drID = R.drawable.icon44;
		} else if (n == 45) {
			drID = R.drawable.icon45;
		} else if (n == 46) {
			drID = R.drawable.icon46;
		} else if (n == 47) {
			drID = R.drawable.icon47;
		} else if (n == 48) {
			drID = R.drawable.icon48;
		} else if (n == 49) {
			drID = R.drawable.icon49;
		} else if (n == 50) {
			drID = R.drawable.icon50;
		} else if (n == 51) {
			drID = R.drawable.icon51;
		} else if (n == 52) {
			drID = R.drawable.icon52;
		} else if (n == 53) {
			drID = R.drawable.icon53;
		} else if (n == 54) {
			drID = R.drawable.icon54;
		} else if (n == 55) {
			drID = R.drawable.icon55;
		} else if (n == 56) {
			drID = R.drawable.icon56;
		} else if (n == 57) {
			drID = R.drawable.icon57;
		} else if (n == 58) {
			drID = R.drawable.icon58;
		} else if (n == 59) {
			drID = R.drawable.icon59;
		} else if (n == 60) {
			drID = R.drawable.icon60;
		} else if (n == 61) {
			drID = R.drawable.icon61;
		} else if (n == 62) {
			drID = R.drawable.icon62;
		} else if (n == 63) {
			drID = R.drawable.icon63;
		} else if (n == 64) {
			drID = R.drawable.icon64;
		} else if (n == 65) {
			drID = R.drawable.icon65;
		} else if (n == 66) {
			drID = R.drawable.icon66;
		} else if (n == 67) {
			drID = R.drawable.icon67;
		} else if (n == 68) {
			drID = R.drawable.icon68;
		} else if (n == 69) {
			drID = R.drawable.icon69;
		} else if (n == 70) {
			drID = R.drawable.icon70;
		} else if (n == 71) {
			drID = R.drawable.icon71;
		} else if (n == 72) {
			drID = R.drawable.icon72;
		} else if (n == 73) {
			drID = R.drawable.icon73;
		} else if (n == 74) {
			drID = R.drawable.icon74;
		} else if (n == 75) {
			drID = R.drawable.icon75;
		} else if (n == 76) {
			drID = R.drawable.icon76;
		} else if (n == 77) {
			drID = R.drawable.icon77;
		} else if (n == 78) {
			drID = R.drawable.icon78;
		} else if (n == 79) {
			drID = R.drawable.icon79;
		} else if (n == 80) {
			drID = R.drawable.icon80;
		} else if (n == 81) {
			drID = R.drawable.icon81;
		} else if (n == 82) {
			drID = R.drawable.icon82;
		} else if (n == 83) {
			drID = R.drawable.icon83;
		}
		
		return drID;
	}
}
