// Stand-in for the device framework's amazon.widget.SidePanelLayout: holds the screen's content
// and a left and a right SidePanel laid over it at its edges.
package amazon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

public class SidePanelLayout extends FrameLayout {

    private static final int PANEL_WIDTH_DP = 320;

    private final SidePanel mLeftPanel;
    private final SidePanel mRightPanel;

    public SidePanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLeftPanel = new SidePanel(context);
        mRightPanel = new SidePanel(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PANEL_WIDTH_DP,
                getResources().getDisplayMetrics());
        addView(mLeftPanel, new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(mRightPanel, new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
    }

    public SidePanel getLeftPanel() {
        return mLeftPanel;
    }

    public SidePanel getRightPanel() {
        return mRightPanel;
    }
}
