/*
 * Caches platform menu wrappers for support-library menu items and sub menus, so looking up the
 * same support object again returns the same wrapper while it stays cached. The two findOrCreate
 * methods create their ArrayMap on first use and add a new wrapper when none is stored yet.
 * Arguments that are not support types pass through unchanged. Both maps stay null until the first
 * lookup, so clearMenus and the remove methods check for null first. The remove methods drop cache
 * entries by the item id or group id of their keys.
 */
package unnamed;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.collection.ArrayMap;

import java.util.Iterator;
import java.util.Map;

public abstract class BaseMenuWrapper {
    /**
     * Handed to every wrapper this class creates.
     */
    public final Context context;
    /**
     * Null until findOrCreateMenuItem first sees a support item.
     */
    public Map<SupportMenuItem, MenuItem> menuItems;
    public Map<SupportSubMenu, SubMenu> subMenus;

    public BaseMenuWrapper(Context context) {
        this.context = context;
    }

    public final void clearMenus() {
        if(this.menuItems != null) {
            this.menuItems.clear();
        }
        if(this.subMenus != null) {
            this.subMenus.clear();
        }
    }

    // Returns the cached wrapper of a support menu item, creating it on first use
    public final MenuItem findOrCreateMenuItem(MenuItem item) {
        // Plain menu items are returned as given and never cached.
        if(item instanceof SupportMenuItem) {
            SupportMenuItem supportItem = (SupportMenuItem)item;
            if(this.menuItems == null) {
                this.menuItems = new ArrayMap<>();
            }
            item = this.menuItems.get(item);
            if(item == null) {
                item = new MenuItemWrapper(this.context, supportItem);
                this.menuItems.put(supportItem, item);
                return item;
            }
        }

        return item;
    }

    // Returns the cached wrapper of a support sub menu, creating it on first use
    public final SubMenu findOrCreateSubMenu(SubMenu menu) {
        if(menu instanceof SupportSubMenu) {
            SupportSubMenu supportSubMenu = (SupportSubMenu)menu;
            if(this.subMenus == null) {
                this.subMenus = new ArrayMap<>();
            }
            // Cache hit: the stored wrapper is returned through the final return below.
            SubMenu wrapper = this.subMenus.get(supportSubMenu);
            menu = wrapper;
            if(wrapper == null) {
                menu = new SubMenuWrapper(this.context, supportSubMenu);
                this.subMenus.put(supportSubMenu, menu);
                return menu;
            }
        }

        return menu;
    }

    public final void removeItemById(int itemId) {
        if(this.menuItems == null) {
            return;
        }
        Iterator<SupportMenuItem> iterator = this.menuItems.keySet().iterator();

        while(iterator.hasNext()) {
            // Stops after the first key with a matching id, so a second entry with the same id
            // would stay cached.
            if(itemId == ((MenuItem)iterator.next()).getItemId()) {
                iterator.remove();
                break;
            }
        }
    }

    public final void removeItemsByGroupId(int groupId) {
        if(this.menuItems == null) {
            return;
        } else {
            Iterator<SupportMenuItem> iterator = this.menuItems.keySet().iterator();
    
            while(iterator.hasNext()) {
                // Does not break, so every cached item in the group is dropped; iterator.remove
                // avoids a concurrent modification error during the scan.
                if(groupId == ((MenuItem)iterator.next()).getGroupId()) {
                    iterator.remove();
                }
            }
        }
    }
}
