// Stand-in for the sign-in service's com.amazon.identity.auth.device.api.MAPCallbackErrorException.
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

public class MAPCallbackErrorException extends Exception {
    public MAPCallbackErrorException(Bundle errorBundle) {
        super(String.valueOf(errorBundle));
    }
}
