// Stand-in for the sign-in service's com.amazon.identity.auth.device.api.MAPInit; there is no
// service to start here.
package com.amazon.identity.auth.device.api;

import android.content.Context;

public final class MAPInit {
    private MAPInit() {
    }

    public static MAPInit getInstance(Context context) {
        return new MAPInit();
    }

    public void initialize() {
    }
}
