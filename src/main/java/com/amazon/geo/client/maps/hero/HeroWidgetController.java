package com.amazon.geo.client.maps.hero;

import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionService;

/**
 * Allows clients to interact with the Hero Widget.
 */
@RegisteredComponent("comp.app.geo.herowidgetcontroller")
public interface HeroWidgetController {

    /**
     * Updates the widget asynchronously if necessary.
     */
    void updateWidgetAsync();

    /**
     * Updates the widget if necessary. This is a blocking call to verify and update the content in
     * the widget.
     */
    void updateWidget();

    /**
     * Returns the current instance of the SearchSuggestionService.
     */
    SearchSuggestionService getSearchSuggestionService();
}
