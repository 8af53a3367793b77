/*
 * Holds account details for the device: a directed id read on demand, and two customer attributes,
 * COR and PFM, fetched in the background and cached in volatile fields. The constructor
 * initializes the account library, sets up a lazily created MAPAccountManager, registers itself
 * for a broadcast and queues a first fetch on the background executor. Each later broadcast queues
 * another fetch through backwardsCompatibleOnReceive. If initialization throws a
 * SecurityException, the constructor returns early, leaving the lazy manager, executor and
 * receiver registration unset, so getDirectedId returns null. The same lazy manager is handed to
 * the activity lifecycle observer this class creates.
 */
package com.amazon.geo.client.maps.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.amazon.client.framework.acf.ApplicationComponent;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.dcp.settings.SettingsCache;
import com.amazon.geo.client.maps.util.LazyInitializer;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPBroadcastReceiver;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MAPInit;

import java.util.EnumSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

/**
 * Manager for details about the device account.
 */
@RegisteredComponent("comp.app.geo.accountinfomanager")
public class AccountInfoManager extends MAPBroadcastReceiver implements ApplicationComponent {

    private static final String TAG = MapsLog.getTag(AccountInfoManager.class);

    /**
     * Always true, so every debug call in this class passes an enabled flag.
     */
    private static final boolean DEBUG = true;

    /**
     * Android account type used to find the account in AccountManager; the registration observer
     * uses it too.
     */
    static final String AMAZON_ACCOUNT_TYPE = "com.amazon.account";

    private final Context mContext;

    /**
     * Written by the background runnable and read from other threads, hence volatile; null until
     * the first successful fetch.
     */
    private volatile String mCountryOfResidence;

    private volatile String mPreferredMarketplaceId;

    /**
     * Null when construction stopped at the SecurityException, so callers check it before calling
     * get().
     */
    private LazyInitializer<MAPAccountManager> mMapAccountManager;

    private Executor mAsyncLoggingExecutor;

    public AccountInfoManager(Context context) {

        mContext = context;

        // Initialization may throw a SecurityException; the component is then left uninitialized.
        try {
            SettingsCache.setContext(context);
            MAPInit.getInstance(context).initialize();
        } catch (final SecurityException se) {
            MapsLog.debug(TAG, DEBUG,
                    "Security exception while initializing AccountInfoManager: " + se);
            return;
        }

        // The MAPAccountManager is built on the first get(), not during construction.
        mMapAccountManager = new LazyInitializer<MAPAccountManager>(
                new LazyInitializer.LazyFactory<MAPAccountManager>() {

                    @Override
                    public MAPAccountManager createInstance() {
                        return new MAPAccountManager(mContext);
                    }

                });

        // Registering this receiver means a matching broadcast triggers a new attribute fetch.
        context.registerReceiver(this, new IntentFilter("com.amazon.dcp.sso.broadcast.CORPFMHasChanged"));
        mAsyncLoggingExecutor = Required.from(context,
                "comp.app.geo.backgroundexecutor", Executor.class);
        // Must come after the executor is assigned; the cached values stay null until this first
        // fetch finishes.
        executePfmAndCorRunnable();
    }

    /**
     * Returns the current account's directed id, or null when the lazy manager is absent or the
     * call throws a SecurityException.
     */
    public String getDirectedId() {
        if(mMapAccountManager != null) {
          try {
            return mMapAccountManager.get().getAccount();
          } catch (final SecurityException se) {
            MapsLog.debug(TAG, DEBUG, "Unable to get directed ID");
          }
        }
        return null;
    }

    public String getPreferredMarketplaceId() {
        return mPreferredMarketplaceId;
    }

   public String getCountryOfResidence() {
       return mCountryOfResidence;
   }

    @Override
    public void onTrimMemory(int level) { }

    @Override
    public void onConfigurationChanged(Configuration arg0) { }

    @Override
    public void onLowMemory() { }

    /**
     * Returns the name of the first account whose type equals AMAZON_ACCOUNT_TYPE, or null if none
     * matches. For example, accounts of types X, AMAZON_ACCOUNT_TYPE and AMAZON_ACCOUNT_TYPE give
     * the second account's name.
     */
    public String amazonAccountName(Context context) {
        final AccountManager manager = AccountManager.get(context);
        final Account[] accounts = manager.getAccounts();
        String retString = null;
        for (int i = 0; i < accounts.length; i++) {
            if (accounts[i].type.equals(AMAZON_ACCOUNT_TYPE)) {
                    retString = accounts[i].name;
                    break;
            }
        }
        return retString;
    }

    /**
     * Uses the telephony device id and falls back to Build.SERIAL when getDeviceId returns null.
     */
    public String deviceSerialnumber(Context context) {
        final TelephonyManager tManager = Required.from(context, TelephonyManager.class);
        String deviceId = tManager.getDeviceId();
        if (deviceId == null) {
            deviceId = Build.SERIAL;
        }
        return deviceId;
    }

    /**
     * Get observer for watching activity lifecycle changes for this component.
     *
     * @return Activity lifecycle callbacks.
     */
    @Override
    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        // Created on first request and then reused; the observer receives the same lazy manager,
        // which may be null.
        if (mCallbacks == null) {
            mCallbacks = new AccountRegistrationActivityObserver(mMapAccountManager);
        }

        return mCallbacks;

    }

    private Application.ActivityLifecycleCallbacks mCallbacks;

    public LazyInitializer<MAPAccountManager> getMapAccountManager() {
        return mMapAccountManager;
    }

    /**
     * Called for the registered broadcast; each call queues another attribute fetch.
     */
    protected void backwardsCompatibleOnReceive(Context ctx, Intent intent) {
        executePfmAndCorRunnable();
    }

    private void executePfmAndCorRunnable() {
        MapsLog.debug(TAG, DEBUG, "enqeueing GetPfmAndCorRunnable");
        mAsyncLoggingExecutor.execute(new GetPfmAndCorRunnable());
    }

    /**
     * Looks up the directed id, then blocks on get() for the COR and PFM attribute futures in turn
     * and stores each value or its attribute default. It runs on the background executor, so these
     * blocking waits stay off the caller's thread. A null id or any caught exception leaves the
     * cached values as they were.
     */
    private class GetPfmAndCorRunnable implements Runnable {
        @Override
        public void run() {
            try {
                MapsLog.debug(TAG, DEBUG, "Updating PFM and COR");
                final CustomerAttributeStore customerAttStore = CustomerAttributeStore.getInstance(mContext);
                final String directedId = getDirectedId();
                if (directedId == null) {
                    MapsLog.debug(TAG, DEBUG, "directedId is null not updating PFM and COR");
                } else {
                    Bundle corAttr = customerAttStore.getAttribute(directedId, "COR", null,
                            EnumSet.noneOf(CustomerAttributeStore.GetAttributeOptions.class)).get();
                    Bundle pfmAttr = customerAttStore.getAttribute(directedId, "PFM", null,
                           EnumSet.noneOf(CustomerAttributeStore.GetAttributeOptions.class)).get();
                    // Both fields are written only after both futures have returned, so a failure
                    // on either one keeps the previous pair intact.
                    mCountryOfResidence = CustomerAttributeStore.getValueOrAttributeDefault(corAttr);
                    mPreferredMarketplaceId = CustomerAttributeStore.getValueOrAttributeDefault(pfmAttr);
                    MapsLog.debugf(TAG, "COR is %s and PFM is %s", new Object[] {
                            mCountryOfResidence, mPreferredMarketplaceId});
                }
            } catch (final MAPCallbackErrorException mcbe) {
                MapsLog.debug(TAG, DEBUG, "Unable to get country of residence or"
                        + " preferred marketplace: " + mcbe);
            } catch (final InterruptedException e) {
                MapsLog.debug(TAG, DEBUG, "Unable to get country of residence or"
                        + " preferred marketplace: " + e);
            } catch (final ExecutionException e) {
                MapsLog.debug(TAG, DEBUG, "Unable to get country of residence or"
                        + " preferred marketplace: " + e);
            } catch (final SecurityException e) {
                MapsLog.debug(TAG, DEBUG, "Unable to get country of residence or"
                        + " preferred marketplace: " + e);
            }
        }
    }

}
