/*
 * Callbacks a location lookup uses to report a resolved position or a failure.
 */
package cc.brinonia.location;

public interface ILocationListener {
	public void onLocationChanged();
	public void onTimeOver();
}
