package com.amazon.geo.client.maps.util;

import com.amazon.client.framework.acf.ApplicationComponentAdapter;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Returns supplied locale if it matches the regex pattern, otherwise an alternative locale
 * will be returned based upon a provided default or whitelist
 */
public class MatchingLocaleOverride extends ApplicationComponentAdapter implements LocaleOverride {
    private static final String TAG = MapsLog.getTag(MatchingLocaleOverride.class);
    private final Pattern mPattern;
    private final Locale mFallback;
    private final HashMap<String, Locale> mWhitelist;

    public MatchingLocaleOverride(String localeRegex, Locale fallback) {
        // The pattern is applied with matches(), so it must cover the whole Locale.toString()
        // form, such as "en_US", not just part of it.
        this.mPattern = Pattern.compile(localeRegex);
        this.mFallback = fallback;
        // This is called from the constructor, so an overriding createWhitelist runs before the
        // subclass's own fields are assigned and must not read them.
        this.mWhitelist = createWhitelist();
    }

    /** 
     * Returns the locale unchanged if it matches the pattern, otherwise the whitelisted locale
     * for its language, or the fallback locale
     */
    @Override
    public Locale getLocale(Locale locale) {
        Locale overrideLocale;
        Matcher m = mPattern.matcher(locale.toString());
        if (!m.matches()) {
            // Only the language is looked up, so a non-matching "en_GB" becomes Locale.US. A
            // language missing from the map gets mFallback.
            if(mWhitelist.containsKey(locale.getLanguage())) {
                overrideLocale = mWhitelist.get(locale.getLanguage());
                MapsLog.debug(TAG, String.format("Overriding locale from %s to %s", locale, overrideLocale));
                locale = overrideLocale;
            } else {
                MapsLog.debug(TAG, String.format("Overriding locale from %s to %s", locale, mFallback));
                locale = mFallback;
            }
        }
        return locale;
    }

    /** 
     * This method is able to be overriden by extending this class if you need to provide a more exclusive set of country mappings based on user's language
     * @return a map of language to fully specified Locale
     */
    protected HashMap<String, Locale> createWhitelist() {
        HashMap<String, Locale> whitelist = new HashMap<>(6);
        whitelist.put("en", Locale.US);
        whitelist.put("fr", Locale.FRANCE);
        whitelist.put("it", Locale.ITALY);
        whitelist.put("de", Locale.GERMANY);
        whitelist.put("es", new Locale("es", "ES"));
        whitelist.put("pt", new Locale("pt", "BR"));
        whitelist.put("zh", Locale.CHINA);
        whitelist.put("ja", Locale.JAPAN);
        return whitelist;
    }
}
