/*
 * Holds placeNo, placeText and a PLACES table. placeNo starts at zero, placeText at null, and
 * PLACES as an empty array.
 */
package cc.brinonia.weather01.pref;

public class Pref {
	public int			placeNo;
	public String		placeText;
	public String[][]	PLACES		= new String[0][];

	public Pref() {}
}
