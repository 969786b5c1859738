/*
 * Passes title and subtitle text straight to the wrapped activity's action bar on each call.
 */
package cc.brinonia.weather01;

import android.app.Activity;

public class DummyActionBar {
	private Activity activity;

	public DummyActionBar(Activity act) {
		activity = act;
	}

	public void setTitle(String title) {
		activity.getActionBar().setTitle(title);
	}

	public void setSubtitle(String subtitle) {
		activity.getActionBar().setSubtitle(subtitle);
	}
}
