// Stand-in for the device framework's amazon.widget.TabBar: a row of TabBarItems, one of them
// selected.
package amazon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TabBar extends LinearLayout {

    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
    }

    public void addItem(TabBarItem item) {
        addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public int getItemCount() {
        return getChildCount();
    }

    public TabBarItem getItemAt(int position) {
        return (TabBarItem) getChildAt(position);
    }

    public void setSelectedTab(TabBarItem item) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i) == item);
        }
    }

    public void removeAllItems() {
        removeAllViews();
    }
}
