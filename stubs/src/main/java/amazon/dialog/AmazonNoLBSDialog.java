// Stand-in for the device framework's amazon.dialog.AmazonNoLBSDialog: the device's dialog telling
// the user that location services are off.
package amazon.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AmazonNoLBSDialog extends AlertDialog {

    public AmazonNoLBSDialog(Context context) {
        super(context);
        setTitle("Location services are off");
        setMessage("Turn on location services in Settings to see your location.");
        setButton(BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
    }
}
