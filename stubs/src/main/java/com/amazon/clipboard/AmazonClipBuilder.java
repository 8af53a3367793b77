// Stand-in for the device's clipboard library.
package com.amazon.clipboard;

import org.json.JSONObject;

/**
 * Stand-in for the device's clipboard library: gathers a label and a smart card (its MIME type and
 * JSON) for {@link AmazonClipboardManager#copyToClipboard}.
 */
public class AmazonClipBuilder {
    String mLabel;
    String mMimeType;
    JSONObject mCard;

    public AmazonClipBuilder addLabel(String label) {
        mLabel = label;
        return this;
    }

    public AmazonClipBuilder addAmazonSmartCard(String mimeType, JSONObject card) {
        if (card == null) {
            throw new IllegalArgumentException("No card");
        }
        mMimeType = mimeType;
        mCard = card;
        return this;
    }
}
