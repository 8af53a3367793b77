package com.amazon.geo.client.maps;

/**
 *
 * OptionalUIComponent is the interface to UIComponent classes
 * that can be turned on or off by hide/show
 *
 */
public interface OptionalUIComponent {

    /**
     * OptionalUIComponentUtil registers these with the OptionalUIComponentController.
     */
    void hideOptionalUI();

    void showOptionalUI();

    void enableOptionalUI();

}
