// Stand-in for the device framework's navigation pane (amazon.widget.NavigationPane): a scrolling
// list of menu rows under an optional header. A menu resource gives one row per <item>; an item
// with android:enabled="false" is a group header. Rows use the item's custom layout or a plain
// text row, and the interceptor binds each row.
package amazon.widget;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

public class NavigationPane extends ScrollView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public interface OnNavigationMenuItemClickListener {
        boolean onNavigationMenuItemClick(NavigationPaneMenuItem item, View view);
    }

    private final LinearLayout mRows;
    private View mHeader;
    private NavigationPaneMenu mMenu = new NavigationPaneMenu();
    private OnNavigationMenuItemClickListener mClickListener;
    private NavigationPaneMenuAdapterInterceptor mInterceptor;
    private boolean mRebuildPending;

    public NavigationPane(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        addView(mRows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mMenu.mPane = this;
    }

    public void setOnNavigationMenuItemClickListener(OnNavigationMenuItemClickListener listener) {
        mClickListener = listener;
    }

    public void setNavigationPaneMenuAdapterInterceptor(NavigationPaneMenuAdapterInterceptor interceptor) {
        mInterceptor = interceptor;
    }

    public void setHeader(View header) {
        mHeader = header;
        notifyDataSetChanged();
    }

    public void setMenu(int menuResId) {
        final NavigationPaneMenu menu = new NavigationPaneMenu();
        final XmlResourceParser parser = getResources().getXml(menuResId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    final int id = parser.getAttributeResourceValue(ANDROID_NS, "id", 0);
                    final int titleId = parser.getAttributeResourceValue(ANDROID_NS, "title", 0);
                    final CharSequence title = titleId != 0 ? getResources().getText(titleId)
                            : parser.getAttributeValue(ANDROID_NS, "title");
                    final boolean header = !parser.getAttributeBooleanValue(ANDROID_NS, "enabled", true);
                    menu.insertItem(menu.size(), title, header ? NavigationPaneMenu.MenuItemType.GROUP_HEADER
                            : NavigationPaneMenu.MenuItemType.NORMAL, id);
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad navigation pane menu resource " + menuResId, e);
        } finally {
            parser.close();
        }
        setMenu(menu);
    }

    public void setMenu(NavigationPaneMenu menu) {
        mMenu.mPane = null;
        mMenu = menu;
        menu.mPane = this;
        notifyDataSetChanged();
    }

    /** Rows are made again once the caller has finished changing the menu and its items. */
    void onMenuChanged() {
        if (!mRebuildPending) {
            mRebuildPending = true;
            post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    public NavigationPaneMenu getMenu() {
        return mMenu;
    }

    public void notifyDataSetChanged() {
        mRebuildPending = false;
        mRows.removeAllViews();
        if (mHeader != null) {
            mRows.addView(mHeader);
        }
        for (int position = 0; position < mMenu.size(); position++) {
            final NavigationPaneMenuItem item = mMenu.getItem(position);
            final View row = createRow(item);
            if (mInterceptor != null) {
                mInterceptor.updateGroupView(position, false, row, item);
            }
            if (item.getType() == NavigationPaneMenu.MenuItemType.NORMAL) {
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mClickListener != null) {
                            mClickListener.onNavigationMenuItemClick(item, v);
                        }
                    }
                });
            }
            mRows.addView(row);
        }
    }

    private View createRow(NavigationPaneMenuItem item) {
        if (item.getCustomLayoutResourceId() != 0) {
            return LayoutInflater.from(getContext()).inflate(item.getCustomLayoutResourceId(), mRows, false);
        }
        final TextView text = new TextView(getContext());
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        text.setPadding(padding, padding, padding, padding);
        text.setText(item.getTitle());
        if (item.getType() == NavigationPaneMenu.MenuItemType.GROUP_HEADER) {
            text.setTypeface(Typeface.DEFAULT_BOLD);
            text.setTextColor(Color.LTGRAY);
        } else {
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        return text;
    }
}
