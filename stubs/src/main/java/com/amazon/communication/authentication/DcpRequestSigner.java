// Stand-in for the device-account request signer. The replacement servers check no signature, so
// signing adds nothing to the request.
package com.amazon.communication.authentication;

import amazon.communication.authentication.RequestSigner;
import amazon.communication.identity.EndpointIdentity;

import android.content.Context;

import org.apache.http.HttpRequest;

public class DcpRequestSigner implements RequestSigner {
    public DcpRequestSigner(Context context) {
    }

    @Override
    public void signRequest(HttpRequest request, EndpointIdentity identity) {
    }
}
