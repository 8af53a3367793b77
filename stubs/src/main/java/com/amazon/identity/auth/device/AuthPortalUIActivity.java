// Stand-in for the sign-in service's web sign-in screen (com.amazon.identity.auth.device.AuthPortalUIActivity).
// The app only tests whether an activity is this one.
package com.amazon.identity.auth.device;

import android.app.Activity;

public class AuthPortalUIActivity extends Activity {
}
