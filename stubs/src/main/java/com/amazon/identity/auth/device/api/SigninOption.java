// Stand-in for the sign-in service's com.amazon.identity.auth.device.api.SigninOption.
package com.amazon.identity.auth.device.api;

public enum SigninOption {
    WebviewSignin
}
