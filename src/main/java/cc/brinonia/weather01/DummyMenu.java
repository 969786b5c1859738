/*
 * Adds an "更新" (update) menu item with group, id and order all 1 and an update icon, shown in the
 * action bar when there is room.
 */
package cc.brinonia.weather01;

import android.annotation.SuppressLint;
import android.view.Menu;
import android.view.MenuItem;

public class DummyMenu {

	@SuppressLint("NewApi")
	public static void addUpdateItem(Menu menu){
        	MenuItem menuitemA = menu.add(1, 1, 1, "更新");
        	menuitemA.setIcon(R.drawable.ic_action_update);
            menuitemA.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}
}
