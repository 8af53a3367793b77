// Stand-in for the device framework's amazon.widget.SidePanel: a panel at one side of a
// SidePanelLayout that opens over the content and closes again, telling its listeners.
package amazon.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SidePanel extends FrameLayout {

    public interface PanelListener {
        void onClosing(SidePanel panel);

        void onClosed(SidePanel panel);

        void onOpening(SidePanel panel);

        void onOpened(SidePanel panel);

        void onPeeking(SidePanel panel);

        void onPeeked(SidePanel panel);
    }

    private final List<PanelListener> mListeners = new ArrayList<PanelListener>();
    private boolean mInteractive = true;

    SidePanel(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x30, 0x34, 0x3a));
        setClickable(true);
        setVisibility(View.GONE);
    }

    public boolean isOpened() {
        return getVisibility() == View.VISIBLE;
    }

    public void open() {
        if (isOpened() || !mInteractive) {
            return;
        }
        for (PanelListener listener : new ArrayList<PanelListener>(mListeners)) {
            listener.onOpening(this);
        }
        setVisibility(View.VISIBLE);
        for (PanelListener listener : new ArrayList<PanelListener>(mListeners)) {
            listener.onOpened(this);
        }
    }

    public void close() {
        if (!isOpened()) {
            return;
        }
        for (PanelListener listener : new ArrayList<PanelListener>(mListeners)) {
            listener.onClosing(this);
        }
        setVisibility(View.GONE);
        for (PanelListener listener : new ArrayList<PanelListener>(mListeners)) {
            listener.onClosed(this);
        }
    }

    public void setInteractive(boolean interactive) {
        mInteractive = interactive;
    }

    public void setContent(View content) {
        removeAllViews();
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addListener(PanelListener listener) {
        mListeners.add(listener);
    }
}
