package com.amazon.geo.client.maps.util;

import com.amazon.client.framework.acf.ApplicationComponent;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;

import java.util.Locale;

/**
 * An application component responsible for overriding the default locale
 */
@RegisteredComponent("comp.app.geo.localeoverride")
public interface LocaleOverride extends ApplicationComponent {

    /**
     * Get an alternate locale to be used in place of the provided locale.
     *
     * @param locale The locale argument passed
     * @return The locale that should be used instead
     */
    Locale getLocale(Locale locale);

}
