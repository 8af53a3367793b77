// Stand-in for the device framework's header action bar (amazon.widget.HeaderActionBar), built on
// Android's Toolbar: a title, an optional Up button and an actions menu shown as icons.
package amazon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toolbar;

public class HeaderActionBar extends Toolbar {

    public enum NavigationSetting {
        UP, NONE
    }

    public interface OnHeaderActionBarClickListener {
        void onActionClick(MenuItem item);

        void onNavigationClick(NavigationSetting navigationSetting);
    }

    private NavigationSetting mNavigationSetting = NavigationSetting.NONE;

    public HeaderActionBar(Context context) {
        super(context);
    }

    public HeaderActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Menu setActionsMenu(int menuResId) {
        getMenu().clear();
        inflateMenu(menuResId);
        return getMenu();
    }

    public Menu getActionsMenu() {
        return getMenu();
    }

    public void invalidateActionsMenu() {
        requestLayout();
        invalidate();
    }

    public void setOnHeaderActionBarClickListener(final OnHeaderActionBarClickListener listener) {
        setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                listener.onActionClick(item);
                return true;
            }
        });
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNavigationClick(mNavigationSetting);
            }
        });
    }

    public void setNavigationSetting(NavigationSetting navigationSetting) {
        mNavigationSetting = navigationSetting;
        if (navigationSetting == NavigationSetting.UP) {
            setNavigationIcon(android.R.drawable.ic_menu_revert);
            setNavigationContentDescription("Up");
        } else {
            setNavigationIcon(null);
        }
    }
}
