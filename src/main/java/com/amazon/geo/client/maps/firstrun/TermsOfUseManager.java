package com.amazon.geo.client.maps.firstrun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;
import com.ibm.icu.text.MessageFormat;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

/**
 * Manages the Terms of Use agreement dialog.
 */
public class TermsOfUseManager {

    /** Class tag for logging. */
    private static final String TAG = MapsLog.getTag(TermsOfUseManager.class);

    /** SharedPreferences key for accessing the set of users who have accepted the TOU */
    public static final String PREFS_TOU_ACCEPTED_USERS = "TouAcceptedUsers";

    /**
     * Empty String to handle the case where a directedId is
     * not yet found
     */
    public static final String EMPTY_ID = "";

    /** Algorithm for hashing a directedId when used as a key in {@link #PREFS_TOU_ACCEPTED_USERS} */
    private static final String MESSAGE_DIGEST_ALGORITHM = "MD5";

    /** Tracks whether the dialog currently exists */
    private static boolean sDialogExists = false;

    /**
     * Checks whether the given user has already accepted the Terms of Use agreement and, if not,
     * shows the TOU dialog.
     *
     * @param activity The calling activity
     * @param directedId The user to check
     */
    public static void checkTermsOfUse(Activity activity, String directedId) {
        SharedPreferences storage = activity.getSharedPreferences(PREFS_TOU_ACCEPTED_USERS,
                Activity.MODE_PRIVATE);

        // Convert directedId into a fixed length hashed Id
        String hashedId = EMPTY_ID;
        // A null directedId leaves hashedId empty, and the check below then always shows the
        // dialog.
        if (directedId != null) {
            // getBytes() uses the platform default charset, so the stored key depends on that
            // charset.
            byte[] bytesOfDirectedId = directedId.getBytes();

            MessageDigest algorithm;
            try {
                algorithm = MessageDigest.getInstance(MESSAGE_DIGEST_ALGORITHM);
                algorithm.update(bytesOfDirectedId, 0, bytesOfDirectedId.length);
                byte[] bytesOfHashedID = algorithm.digest();
                // The 16 digest bytes become 32 lowercase hex characters, which form the
                // fixed-length preference key.
                char[] charOfHashedID = Hex.encodeHex(bytesOfHashedID);
                hashedId = new String(charOfHashedID);
            } catch (NoSuchAlgorithmException e) {
                // hashedId stays empty here, so the user is asked on every check.
                MapsLog.error(TAG, "The algorithm doesn't exist", e);
            }
        }

        // Without storage the terms count as accepted. An empty id never counts as accepted,
        // whatever is stored under it.
        boolean hasAcceptedTerms = (storage == null ? true
                : hashedId.equals(EMPTY_ID) ? false : storage.getBoolean(hashedId, false));
        if (!hasAcceptedTerms) {
            showTOUDialog(activity, hashedId);
        }
    }

    /**
     * Initializes the Terms of Use alert dialog and shows it
     *
     * @param activity The calling activity
     * @param userId The user who signed in
     */
    private static void showTOUDialog(Activity activity, String userId) {
        // The static flag allows only one dialog at a time, across all activities, until one of
        // the buttons clears it.
        if (sDialogExists) {
            return;
        }

        DialogInterface.OnClickListener touClickListener = new TermsOfUseClickListener(activity, userId);

        AlertDialog.Builder tou_dialog_builder = new AlertDialog.Builder(activity);
        // Both buttons share one listener, which tells them apart by the which argument. The
        // dialog is not cancelable, so it closes only through a button.
        tou_dialog_builder.setMessage(createDialogMessage(activity)).setPositiveButton(
                R.string.accept, touClickListener).setNegativeButton(R.string.cancel,
                touClickListener).setTitle(R.string.dialog_tou_title).setCancelable(false);

        AlertDialog dialog = tou_dialog_builder.create();
        dialog.show();
        sDialogExists = true;

        // The message view can be found only after show(). Without LinkMovementMethod the URL span
        // would not react to taps.
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Creates the TOU dialog message
     *
     * @param activity The calling activity
     * @return The Terms of Use message with the linkText hyperlinked to the legal URL
     */
    private static CharSequence createDialogMessage(Activity activity) {
        Resources r = activity.getResources();

        String messageText = r.getString(R.string.dialog_tou_message);
        String linkText = r.getString(R.string.dialog_tou_link_text);

        // linkText is substituted as argument 0 of the message pattern.
        messageText = MessageFormat.format(messageText, linkText);
        // The formatted message must contain linkText. Otherwise indexOf returns -1 and setSpan
        // throws. Only the first occurrence is linked.
        int linkStart = messageText.indexOf(linkText);
        int linkEnd = linkStart + linkText.length();

        URLSpan urlLinkSpan = new URLSpan(r.getString(R.string.legal_url));

        SpannableString completeMessage = new SpannableString(messageText);
        completeMessage.setSpan(urlLinkSpan, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return completeMessage;
    }

    /**
     * Listens for TOU dialog clicks.
     */
    private static class TermsOfUseClickListener implements DialogInterface.OnClickListener {

        /**
         * The calling activity as a WeakReference.
         */
        private final WeakReference<Activity> mActivity;

        /** The user Id */
        private final String mId;

        public TermsOfUseClickListener(Activity activity, String id) {
            // Held weakly so the dialog's listener does not keep the activity alive. If the
            // activity is gone, the click is ignored.
            mActivity = new WeakReference<Activity>(activity);
            mId = id;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Activity activity = mActivity.get();

            if (activity == null) {
                return;
            }


            // Accepting records the user and closes the dialog. Cancelling finishes the activity,
            // so the screen behind the dialog cannot be used without accepting.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                markTermsAccepted(activity);
                sDialogExists = false;
                dialog.dismiss();
            } else { // BUTTON_NEGATIVE
                sDialogExists = false;
                dialog.dismiss();
                activity.finish();
            }
        }

        /**
         * Stores the user's agreement to the TOU.
         *
         * @param context The calling context
         */
        private void markTermsAccepted(Context context) {
            SharedPreferences storage = context.getSharedPreferences(PREFS_TOU_ACCEPTED_USERS,
                    Activity.MODE_PRIVATE);

            SharedPreferences.Editor touEditor = storage.edit();
            // The same hashed key is read by checkTermsOfUse. apply() writes asynchronously.
            touEditor.putBoolean(mId, true);
            touEditor.apply();
        }
    }
}
