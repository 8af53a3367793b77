// Stand-in for the device framework's amazon.dialog.AmazonNoAccountDialog: the device's dialog
// telling the user that no account is registered. The app supplies the button handlers.
package amazon.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AmazonNoAccountDialog extends AlertDialog {

    public AmazonNoAccountDialog(Activity activity) {
        super(activity);
        setTitle("No account registered");
        setMessage("Register this device with an account to use this application.");
    }

    public void setButtonListener(int which, DialogInterface.OnClickListener listener) {
        setButton(which, which == BUTTON_POSITIVE ? "Register" : "Exit", listener);
    }
}
