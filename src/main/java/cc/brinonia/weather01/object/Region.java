/*
 * A mutable holder for an id, name, code and three region strings. The strings start empty and
 * exist starts false.
 */
package cc.brinonia.weather01.object;

public class Region {
	public int		id			= 0;
	public String	name		= "";
	public String	code		= "";
	public String	region1		= "";
	public String	region2		= "";
	public String	region3		= "";
	public boolean	exist		= false;

	public Region() {}
}
