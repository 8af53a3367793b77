// Stand-in for the device framework's contextual header container (amazon.widget.HeaderModeViewContainer):
// while a mode runs it shows the provider's title and actions menu in a header bar over its content.
package amazon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class HeaderModeViewContainer extends FrameLayout {

    /**
     * Supplies the title and actions of one contextual header mode.
     */
    public static class ContextualHeaderBarProvider {
        private final HeaderActionBar mBar;

        public ContextualHeaderBarProvider(Context context) {
            mBar = new HeaderActionBar(context);
            mBar.setNavigationSetting(HeaderActionBar.NavigationSetting.UP);
            mBar.setOnHeaderActionBarClickListener(new HeaderActionBar.OnHeaderActionBarClickListener() {
                @Override
                public void onActionClick(MenuItem item) {
                    ContextualHeaderBarProvider.this.onActionClick(item);
                }

                @Override
                public void onNavigationClick(HeaderActionBar.NavigationSetting navigationSetting) {
                    onBackClick();
                }
            });
        }

        public void setTitle(CharSequence title) {
            mBar.setTitle(title);
        }

        public void setActionsMenu(int menuResId) {
            mBar.setActionsMenu(menuResId);
        }

        public void onActionClick(MenuItem item) {
        }

        public boolean onBackClick() {
            return false;
        }

        public void onStopMode() {
        }
    }

    private ContextualHeaderBarProvider mProvider;

    public HeaderModeViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderModeViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isModeRunning() {
        return mProvider != null;
    }

    public void startMode(ContextualHeaderBarProvider provider) {
        if (mProvider != null) {
            stopMode();
        }
        mProvider = provider;
        addView(provider.mBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void stopMode() {
        final ContextualHeaderBarProvider provider = mProvider;
        if (provider != null) {
            mProvider = null;
            removeView(provider.mBar);
            provider.onStopMode();
        }
    }
}
