/*
 * Holds one area's number, display name and place rows, all set by the constructor.
 */
package cc.brinonia.weather01;

public class PrefPlaceList {
	public int placeNo;
	public String placeText;
	public String[][] PLACES = {};

	PrefPlaceList(int placeNo, String placeText, String[][] places) {
		this.placeNo = placeNo;
		this.placeText = placeText;
		this.PLACES = places;
	}

}
