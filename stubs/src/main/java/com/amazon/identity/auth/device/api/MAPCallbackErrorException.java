// Stand-in for the sign-in service's com.amazon.identity.auth.device.api.MAPCallbackErrorException.
package com.amazon.identity.auth.device.api;

public class MAPCallbackErrorException extends Exception {
}
