// Stand-in for the device's clipboard service.
package com.amazon.clipboard;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for the device's clipboard service: keeps a copied smart card on Android's clipboard,
 * as a clip of the card's MIME type whose text is the card's JSON.
 */
public class AmazonClipboardManager {
    private final Context mContext;

    public AmazonClipboardManager(Context context) {
        mContext = context;
    }

    public void copyToClipboard(AmazonClipBuilder builder) throws IOException {
        ClipboardManager clipboard =
                (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || builder.mCard == null) {
            throw new IOException("Nothing copied");
        }
        ClipDescription description =
                new ClipDescription(builder.mLabel, new String[] { builder.mMimeType });
        clipboard.setPrimaryClip(
                new ClipData(description, new ClipData.Item(builder.mCard.toString())));
    }
}
