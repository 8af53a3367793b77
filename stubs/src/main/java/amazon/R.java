// Stand-in for the device framework's resource class amazon.R. The framework's navigation pane
// title id is mapped onto android:id/title, so app layouts can name it as @android:id/title.
package amazon;

public final class R {
    public static final class id {
        public static final int navigation_pane_title_text = android.R.id.title;
    }
}
