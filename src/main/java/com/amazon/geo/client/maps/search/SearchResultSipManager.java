package com.amazon.geo.client.maps.search;

import android.view.View;

import com.amazon.client.framework.acf.activity.ActivityResultListener;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;

/**
 * Manages the registration of search result views.
 */
@RegisteredComponent("comp.activity.geo.SearchResultSipManager")
public interface SearchResultSipManager extends ActivityResultListener {

    /**
     * Informs the manager that the given view has become sippable.
     *
     * @param view
     *            the view to sip.
     */
    public void setSippable(View view);

    /**
     * Registers the given view for the context menu.
     *
     * @param view
     *            the view that will have a context menu.
     */
    public void registerForContextMenu(View view);
}
