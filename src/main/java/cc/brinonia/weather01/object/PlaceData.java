/*
 * A mutable holder for placeNo, two names, lat, lng and distance, each starting as an empty string
 * or zero.
 */
package cc.brinonia.weather01.object;

public class PlaceData {
	public int		placeNo		= 0;
	public String	name1		= "";
	public String	name2		= "";
	public double	lat			= 0.0d;
	public double	lng			= 0.0d;
	public double	distance	= 0.0d;

	public PlaceData() {}
}
