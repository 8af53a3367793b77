// Stand-in for the sign-in service's com.amazon.identity.auth.device.api.Callback, the listener a
// caller may pass for a result; the app passes none.
package com.amazon.identity.auth.device.api;

public interface Callback {
}
