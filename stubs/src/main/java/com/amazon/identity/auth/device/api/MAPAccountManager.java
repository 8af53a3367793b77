// Stand-in for the sign-in service's account manager (com.amazon.identity.auth.device.api.MAPAccountManager).
// The device holds one registered account, so the app runs signed in. A test may clear it with
// setRegisteredAccount(null) to see the app without an account; signing in through the UI
// registers the stand-in account again.
package com.amazon.identity.auth.device.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.Collections;
import java.util.Set;

public class MAPAccountManager {

    public static final String STAND_IN_ACCOUNT = "stand-in-account";

    private static String sAccount = STAND_IN_ACCOUNT;

    public MAPAccountManager(Context context) {
    }

    /** Test hook: sets the registered account (null: no account). */
    public static synchronized void setRegisteredAccount(String directedId) {
        sAccount = directedId;
    }

    public String getAccount() {
        synchronized (MAPAccountManager.class) {
            return sAccount;
        }
    }

    public boolean isAccountRegistered(String directedId) {
        return directedId != null && directedId.equals(getAccount());
    }

    public Set<String> getAccounts() {
        final String account = getAccount();
        return account == null ? Collections.<String>emptySet() : Collections.singleton(account);
    }

    public void registerAccountWithUI(Activity activity, SigninOption option, Bundle options, Callback callback) {
        setRegisteredAccount(STAND_IN_ACCOUNT);
    }
}
