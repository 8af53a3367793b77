/*
 * A suggestion that carries only display text and an image resource id; the action bar shows the
 * display text itself.
 */
package com.amazon.geo.client.maps.search.suggest;

public class HeroWidgetSuggestion extends SearchSuggestion {
    /**
     * Resource id of the image for this widget, stored exactly as the constructor received it.
     */
    private int mImageResoureId;

    public HeroWidgetSuggestion(final String displayString, final int widgetResource) {
        super(displayString, null, null, null, null, false);
        mImageResoureId = widgetResource;
    }

    public int getImageResoureId() {
        return mImageResoureId;
    }

    @Override
    public String getTextForActionBar() {
        return getDisplayText();
    }

}
