/*
 * One hourly forecast entry as text; rain is "0" until it is parsed.
 */
package cc.brinonia.weather01;

public class DayWeather {

	public String hour;
	public String temp;
	public String rain = "0";
	public String weather;

	public DayWeather() {
	}

}
