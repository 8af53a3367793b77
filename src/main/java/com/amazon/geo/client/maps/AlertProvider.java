package com.amazon.geo.client.maps;

import android.app.AlertDialog;
import android.app.Dialog;

import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;

/**
 * Allows other components to display some standardized alerts.  The implementation of this
 * will be overridden for EAC and non-EAC versions of Maps to provide the appropriate alerts.
 */
@RegisteredComponent("comp.activity.geo.AlertProvider")
public interface AlertProvider extends ActivityComponent {

    public Dialog createRegistrationDialog();

    /**
     * Shows an alert in response to a maps exception. The exception should have the necessary information
     * to display the correct type of alert.
     * @param e An exception indicating the exception that occurred.
     */
    void showAlert(MapsException e);

    /**
     * Shows an alert to show a message with a title.
     * @param title String ID of the title.
     * @param message String ID of the message.
     */
    void showAlert(int title, int message);

    /**
     * Shows an alert to show a message with a title
     * @param title String ID of the title.
     * @param message String ID of the message.
     * @param type MapsErrorTextProvider.ErrorType of the error type to use for any custom click
     *             handlers.
     */
    void showAlert(int title, int message, MapsErrorTextProvider.ErrorType type);

    /**
     * @param messageCode
     * @param style normal or emphasized
     */
    void showConfirmationAlert(int messageCode, ConfirmationAlertStyle style);

    /**
     * Same as the string-resource overload, but with the text already resolved.
     */
    void showConfirmationAlert(CharSequence message, ConfirmationAlertStyle style);

    /**
     * Shows a dialog the caller has already built, for example one from createAlert.
     */
    public void showAlert(AlertDialog alertDialog);

    /**
     * @param title String ID of the title.
     * @param message String ID of the message.
     * @param type MapsErrorTextProvider.ErrorType of the error type
     */
    AlertDialog createAlert(int title, int message, MapsErrorTextProvider.ErrorType type);

    /**
     * Shows an alert dialog with text displayed based on type of error, only once for the given
     * identifier.
     * @param title String ID of the dialog title.
     * @param message String ID of the dialog message.
     * @param errorType MapsErrorTextProvider.ErrorType of the error type to use for any custom
     *                  click handlers.
     * @param identifier String identifier of this dialog used so that the dialog is only shown
     *                   once.
     * @return True if an alert was shown, false otherwise.
     */
    boolean showOptionalAlert(final int title, final int message, final MapsErrorTextProvider.ErrorType errorType,
            final String identifier);
    Dialog createMapsUnsupportedDialog();

    /**
     * Visual weight of a confirmation alert, passed to both showConfirmationAlert overloads.
     */
    public enum ConfirmationAlertStyle {
        NORMAL,
        EMPHASIS;
    }
}
