/*
 * Feeds menu items to a list, taking them from the menu's non-action items or from its visible
 * items, depending on the constructor flag. At construction and on every notifyDataSetChanged, the
 * expanded item's index among the non-action items is looked up. getCount and getItem then hide
 * that item: the count shrinks by one, and later positions shift past it. getView inflates or
 * reuses a row, turns on a group divider where the group id changes from the row before, and binds
 * the item.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.view.menu.ListMenuItemView;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
   public final boolean useNonActionItems;

   public MenuBuilder menu;

   /**
    * -1 means no item is hidden; any other value is an index into the non-action item list, set
    * only by findExpandedItemPosition.
    */
   public int expandedItemPosition = -1;

   public final int itemLayoutRes;

   public final LayoutInflater inflater;

   public boolean forceShowIcon;

   public MenuAdapter(MenuBuilder menu, LayoutInflater inflater, boolean useNonActionItems, int itemLayoutRes) {
      this.useNonActionItems = useNonActionItems;
      this.inflater = inflater;
      this.menu = menu;
      this.itemLayoutRes = itemLayoutRes;
      this.findExpandedItemPosition();
   }

   public void setForceShowIcon(boolean forceShow) {
      this.forceShowIcon = forceShow;
   }

   public MenuBuilder getMenu() {
      return this.menu;
   }

   @Override
   public int getCount() {
      ArrayList<MenuItemImpl> items = this.useNonActionItems ? this.menu.getNonActionItems() : this.menu.getVisibleItems();
      // With an item hidden, one fewer row is reported; for example, 5 items with
      // expandedItemPosition 2 give a count of 4.
      return this.expandedItemPosition < 0 ? items.size() : items.size() - 1;
   }

   @Override
   public MenuItemImpl getItem(int position) {
      ArrayList<MenuItemImpl> items = this.useNonActionItems ? this.menu.getNonActionItems() : this.menu.getVisibleItems();
      // Skip over the expanded item, which is not listed
      if (this.expandedItemPosition >= 0 && position >= this.expandedItemPosition) {
         // With expandedItemPosition 2, positions 0 and 1 map directly, position 2 reads item 3
         // and position 3 reads item 4.
         ++position;
      }

      return items.get(position);
   }

   @Override
   public long getItemId(int position) {
      // Ids are just adapter positions, so they shift whenever the hidden item or the item list
      // changes.
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      View myConvertView = convertView;
      if (myConvertView == null) {
         myConvertView = this.inflater.inflate(this.itemLayoutRes, parent, false);
      }

      int currGroup = this.getItem(position).getGroupId();
      // The first row is compared with itself, so it never gets a divider.
      int prevGroup = position > 0 ? this.getItem(position - 1).getGroupId() : currGroup;
      ListMenuItemView listItemView = (ListMenuItemView)myConvertView;
      listItemView.setGroupDividerEnabled(this.menu.isGroupDividerEnabled() && currGroup != prevGroup);
      MenuView.ItemView itemView = (MenuView.ItemView)myConvertView;
      // A recycled view is not reset here when the flag is false; the call is made only to turn
      // the icon on.
      if (this.forceShowIcon) {
         listItemView.setForceShowIcon(true);
      }

      itemView.initialize(this.getItem(position), 0);
      return myConvertView;
   }

   @Override
   public void notifyDataSetChanged() {
      // Recomputed before observers are notified, so that their next getCount and getItem calls
      // use the current hidden position.
      this.findExpandedItemPosition();
      super.notifyDataSetChanged();
   }

   /**
    * Matches by identity (==), not equals. If there is no expanded item, or it is not among the
    * non-action items, the position falls back to -1.
    */
   public void findExpandedItemPosition() {
      MenuItemImpl expandedItem = this.menu.getExpandedItem();
      if (expandedItem != null) {
         ArrayList<MenuItemImpl> items = this.menu.getNonActionItems();
         int i = 0;

         for(int count = items.size(); i < count; ++i) {
            MenuItemImpl item = items.get(i);
            if (item == expandedItem) {
               this.expandedItemPosition = i;
               return;
            }
         }
      }

      this.expandedItemPosition = -1;
   }
}
