// Stand-in for the device framework's amazon.widget.TabBarItem: one tab of a TabBar, an icon with
// its label.
package amazon.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

public class TabBarItem extends TextView {

    public TabBarItem(Context context, Drawable icon, String label) {
        super(context);
        setText(label);
        setGravity(Gravity.CENTER);
        setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    }
}
