// Stand-in for the random-number-generator fixes for old Android releases: the platforms this runs on
// need none, so apply() leaves SecureRandom as it is.
package com.amazon.googlefixes;

public final class PRNGFixes {
    private PRNGFixes() {
    }

    public static void apply() {
    }
}
