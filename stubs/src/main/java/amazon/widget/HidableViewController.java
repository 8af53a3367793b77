// Stand-in for the device framework's amazon.widget.HidableViewController: moves a header view
// out of sight as an attached list scrolls down and brings it back as the list scrolls up.
package amazon.widget;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

public class HidableViewController {

    public enum HideMode {
        MoveWithScroll
    }

    public enum ScrollDirection {
        DISABLED, UP
    }

    public static class HidableViewConfiguration {
        final View mView;

        public HidableViewConfiguration(View view) {
            mView = view;
        }
    }

    private View mScrollableView;
    private HidableViewConfiguration mHeader;
    private HideMode mHideMode = HideMode.MoveWithScroll;
    private ScrollDirection mShowDirection = ScrollDirection.UP;
    private int mLastFirstItem;
    private int mLastTop;

    public HidableViewController(Context context) {
    }

    public View getScrollableView() {
        return mScrollableView;
    }

    public void setScrollableView(View view) {
        mScrollableView = view;
        if (view instanceof AbsListView) {
            ((AbsListView) view).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView list, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView list, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount) {
                    final View first = list.getChildAt(0);
                    final int top = first == null ? 0 : first.getTop();
                    if (firstVisibleItem == mLastFirstItem) {
                        moveHeader(top - mLastTop);
                    } else {
                        moveHeader(firstVisibleItem > mLastFirstItem ? -Integer.MAX_VALUE / 2
                                : Integer.MAX_VALUE / 2);
                    }
                    mLastFirstItem = firstVisibleItem;
                    mLastTop = top;
                }
            });
        }
    }

    public void setHidableHeader(HidableViewConfiguration header) {
        mHeader = header;
    }

    public void setHideMode(HideMode hideMode) {
        mHideMode = hideMode;
    }

    public void setHeaderShowDirection(ScrollDirection direction) {
        mShowDirection = direction;
    }

    public void showHeader() {
        if (mHeader != null) {
            mHeader.mView.setTranslationY(0);
        }
    }

    /** A negative delta is content moving up (scrolling down the list), which hides the header. */
    private void moveHeader(int delta) {
        if (mHeader == null || mHideMode != HideMode.MoveWithScroll
                || (delta > 0 && mShowDirection == ScrollDirection.DISABLED)) {
            return;
        }
        final View header = mHeader.mView;
        final float translation = Math.max(-header.getHeight(),
                Math.min(0, header.getTranslationY() + delta));
        header.setTranslationY(translation);
    }
}
