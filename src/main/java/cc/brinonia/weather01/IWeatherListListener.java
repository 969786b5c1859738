/*
 * Callback contract that notifies a listener with a single changed string.
 */
package cc.brinonia.weather01;

public interface IWeatherListListener {
	public void onChanged(String str);
}
