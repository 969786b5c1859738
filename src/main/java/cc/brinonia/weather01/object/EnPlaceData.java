/*
 * A plain mutable holder for two names plus lat and lng, which start as empty strings and zero.
 */
package cc.brinonia.weather01.object;

public class EnPlaceData {
	public String	name1	= "";
	public String	name2	= "";
	public double	lat		= 0.0d;
	public double	lng		= 0.0d;

	public EnPlaceData() {}
}
