/*
 * Holds one weather entry as strings; every field starts empty except rain, which starts at "0".
 */
package cc.brinonia.weather01;

public class Weather {
	public String place = "";
	public String date = "";
	public String day = "";
	public String iconURL = "";
	public String weatherType = "";
	public String tempMax = "";
	public String tempMin = "";
	public String rain = "0";
	public String uptime = "";

	public Weather() {
	}

}
