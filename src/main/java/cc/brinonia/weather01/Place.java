/*
 * Pairs a widget id with a place number, defaulting to -1 and empty.
 */
package cc.brinonia.weather01;

public class Place {

	public int widgetid = -1 ;
	public String placeNo= "";
}
