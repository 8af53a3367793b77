// Stand-in for the device framework's amazon.widget.NavigationPaneMenu: the ordered rows of a
// navigation pane.
package amazon.widget;

import java.util.ArrayList;
import java.util.List;

public class NavigationPaneMenu {

    public enum MenuItemType {
        NORMAL, GROUP_HEADER
    }

    private final List<NavigationPaneMenuItem> mItems = new ArrayList<NavigationPaneMenuItem>();

    /** The pane showing this menu, told of each change. */
    NavigationPane mPane;

    public NavigationPaneMenu() {
    }

    public NavigationPaneMenuItem insertItem(int index, CharSequence title, MenuItemType type) {
        return insertItem(index, title, type, 0);
    }

    public NavigationPaneMenuItem insertItem(int index, CharSequence title, MenuItemType type, int id) {
        final NavigationPaneMenuItem item = new NavigationPaneMenuItem(id, title, type);
        mItems.add(index, item);
        if (mPane != null) {
            mPane.onMenuChanged();
        }
        return item;
    }

    public NavigationPaneMenuItem addItem(CharSequence title, MenuItemType type) {
        return insertItem(mItems.size(), title, type);
    }

    public int size() {
        return mItems.size();
    }

    public NavigationPaneMenuItem getItem(int index) {
        return mItems.get(index);
    }

    public NavigationPaneMenuItem findItemById(int id) {
        for (NavigationPaneMenuItem item : mItems) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    public int indexOf(NavigationPaneMenuItem item) {
        return mItems.indexOf(item);
    }
}
