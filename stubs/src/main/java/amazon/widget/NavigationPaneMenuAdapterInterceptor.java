// Stand-in for the device framework's amazon.widget.NavigationPaneMenuAdapterInterceptor: binds
// the app's data into the row views a navigation pane makes.
package amazon.widget;

import android.view.View;

public interface NavigationPaneMenuAdapterInterceptor {
    void updateChildView(int groupPosition, int childPosition, boolean isLastChild, View generatedView,
            NavigationPaneMenuItem item);

    void updateGroupView(int groupPosition, boolean isExpanded, View generatedView,
            NavigationPaneMenuItem item);
}
