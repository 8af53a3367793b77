// Stand-in for the device framework's amazon.widget.NavigationPaneMenuItem: one row of a
// navigation pane menu, with an optional custom row layout and attached data.
package amazon.widget;

public class NavigationPaneMenuItem {
    private final long mId;
    private final CharSequence mTitle;
    private final NavigationPaneMenu.MenuItemType mType;
    private int mCustomLayoutResourceId;
    private Object mData;

    NavigationPaneMenuItem(long id, CharSequence title, NavigationPaneMenu.MenuItemType type) {
        mId = id;
        mTitle = title;
        mType = type;
    }

    public long getItemId() {
        return mId;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public NavigationPaneMenu.MenuItemType getType() {
        return mType;
    }

    public int getCustomLayoutResourceId() {
        return mCustomLayoutResourceId;
    }

    public void setCustomLayoutResourceId(int layoutResId) {
        mCustomLayoutResourceId = layoutResId;
    }

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        mData = data;
    }
}
