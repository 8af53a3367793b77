/*
 * Lifecycle observer that checks account state each time an activity starts. If the device has no
 * registered account and the activity is not the sign-in one, it shows a registration dialog, once
 * per activity. If an account exists, it runs CheckMapAvailabilityTask and signals native code to
 * enable downloads. The task fetches COR and PFM off the main thread; if either is in the
 * unsupported sets, it replaces any tracked dialog for that activity with a maps-unsupported
 * dialog, otherwise it may run the terms-of-use check. Dialogs are kept per activity in a weak map
 * and dismissed when the activity stops.
 */
package com.amazon.geo.client.maps.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.amazon.client.framework.acf.Optional;
import com.amazon.geo.client.maps.AlertProvider;
import com.amazon.geo.client.maps.datasource.WhisperSyncController;
import com.amazon.geo.client.maps.firstrun.TermsOfUseManager;
import com.amazon.geo.client.maps.settings.LocationReportingDialogProvider;
import com.amazon.geo.client.maps.util.BuildUtils;
import com.amazon.geo.client.maps.util.LazyInitializer;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.NativeSystemBridge;
import com.amazon.identity.auth.device.AuthPortalUIActivity;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;

class AccountRegistrationActivityObserver implements Application.ActivityLifecycleCallbacks {

    /**
     * Country values for which the task returns true; matched exactly against the COR value.
     */
    private static final HashSet<String> UNSUPPORTED_COUNTRIES = new HashSet<String>() {
        {
            add("CN");
            add("IN");
            add("JP");
        }
    };

    /**
     * Values checked the same way against the PFM value; a match in either set is enough to show
     * the unsupported dialog.
     */
    private static final HashSet<String> UNSUPPORTED_MARKETPLACES = new HashSet<String>() {
        {
            add("AAHKV2X7AFYLW");
            add("A21TJRUUN4KGV");
            add("A1VC38T7YXB528");
        }
    };

    private static final String TAG = MapsLog.getTag(AccountRegistrationActivityObserver.class);

    /**
     * Weak keys let a finished activity and its dialog be collected; at most one dialog is tracked
     * per activity, and each put replaces the previous entry.
     */
    private final Map<Activity, Dialog> mAccountAlertDialog = new WeakHashMap<Activity, Dialog>();

    private final LazyInitializer<MAPAccountManager> mMapAccountManager;

    AccountRegistrationActivityObserver(LazyInitializer<MAPAccountManager> mapAccountManager) {
        mMapAccountManager = mapAccountManager;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    private class CheckMapAvailabilityTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Holds the activity weakly so the background work does not keep it alive; both steps
         * return early once it has been collected.
         */
        final WeakReference<Activity> mActivity;

        protected CheckMapAvailabilityTask(final WeakReference<Activity> activity) {
            mActivity = activity;
        }

        /**
         * Returns true only when an account exists and its COR or PFM is in an unsupported set. A
         * missing activity, manager or directed id, or any caught exception, gives false.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                final Activity activity = mActivity.get();
                if (activity == null) {
                    return false;
                }
                final AccountInfoManager accountManager = Optional.from(activity.getApplicationContext(), AccountInfoManager.class);
                final CustomerAttributeStore customerAttStore = CustomerAttributeStore.getInstance(activity);
                // The account info component may be absent, or present without a lazy manager
                // after a failed init; either case skips this block and yields false.
                if (accountManager != null && accountManager.getMapAccountManager() != null) {
                    final String directedId = accountManager.getMapAccountManager().get().getAccount();
                    if (directedId == null) {
                        return false;
                    }
                    // Each get() blocks until its attribute future completes, which is acceptable
                    // because doInBackground runs off the main thread.
                    Bundle corAttr = customerAttStore.getAttribute(directedId, "COR", null,
                            EnumSet.noneOf(CustomerAttributeStore.GetAttributeOptions.class)).get();
                    Bundle pfmAttr = customerAttStore.getAttribute(directedId, "PFM", null,
                           EnumSet.noneOf(CustomerAttributeStore.GetAttributeOptions.class)).get();
                    final String countryOfResidence = CustomerAttributeStore.getValueOrAttributeDefault(corAttr);
                    final String preferredMarketPlaceId = CustomerAttributeStore.getValueOrAttributeDefault(pfmAttr);
                    if (UNSUPPORTED_COUNTRIES.contains(countryOfResidence) || UNSUPPORTED_MARKETPLACES.contains(preferredMarketPlaceId)) {
                        return true;
                    }
                }
            } catch (final MAPCallbackErrorException mcbe) {
                MapsLog.debug(TAG, "Unable to get country of residence or"
                        + " preferred marketplace: ", mcbe);
            } catch (final InterruptedException e) {
                MapsLog.debug(TAG, "Unable to get country of residence or"
                        + " preferred marketplace: ", e);
            } catch (final ExecutionException e) {
                MapsLog.debug(TAG, "Unable to get country of residence or"
                        + " preferred marketplace: ", e);
            } catch (final SecurityException e) {
                MapsLog.debug(TAG, "Unable to get country of residence or"
                        + " preferred marketplace: ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean showDialog) {
            // Runs on the main thread with the background result; the activity may have been
            // collected in the meantime.
            final Activity activity = mActivity.get();

            if (activity == null) {
                return;
            }

            if (!showDialog) {
                // On a false result no unsupported dialog is shown; when isDeviceGen6 holds, the
                // terms of use are checked for the account, passing a null id when there is no
                // lazy manager.
                if (BuildUtils.isDeviceGen6(activity)) {
                    String directedId = null;
                    if (mMapAccountManager != null) {
                        directedId = mMapAccountManager.get().getAccount();
                    }
                    TermsOfUseManager.checkTermsOfUse(activity, directedId);
                }
            } else {
                final AlertProvider alertProvider = Optional.from(mActivity.get(), AlertProvider.class);
                if (alertProvider != null) {
                    // A showing location-reporting dialog is dismissed first so the unsupported
                    // dialog does not appear alongside it.
                    final LocationReportingDialogProvider locationReportingDialog = Optional.from(activity, LocationReportingDialogProvider.class);
                    if(locationReportingDialog != null && locationReportingDialog.isDialogShowing()) {
                      locationReportingDialog.dismissDialog();
                    }

                    // Any dialog already tracked for this activity is dismissed before the new one
                    // is stored, keeping one entry per activity.
                    Dialog d = mAccountAlertDialog.get(activity);
                    if (d != null) {
                        d.dismiss();
                    }
                    d = alertProvider.createMapsUnsupportedDialog();
                    d.show();
                    mAccountAlertDialog.put(activity, d);


                }
            }
        }
    }
    /**
     * Runs on every activity start. The dialog == null check stops a second registration dialog
     * while one is tracked. On a registered device, the availability task and the download signal
     * run on every start. The sync session is set to the current account on each start, whatever
     * the registration state.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        Dialog dialog = mAccountAlertDialog.get(activity);

        if (!isRegistrationActivity(activity) && !isDeviceRegistered(activity) && dialog == null) {
            // If it is not the login activity and the device is not registered:
            // drop up a dialog asking the user to sign in or up
            // and only do this if one hasn't been generated already
            final AlertProvider alertProvider = Optional.from(activity, AlertProvider.class);
            if (alertProvider != null) {
                dialog = alertProvider.createRegistrationDialog();
                dialog.show();
                mAccountAlertDialog.put(activity, dialog);
            }
        } else if (isDeviceRegistered(activity)) {
            // If the device is registered, check map availability and enable downloads
            new CheckMapAvailabilityTask(new WeakReference<Activity>(activity)).execute();
            final NativeSystemBridge systemBridge = Optional.from(activity, NativeSystemBridge.class);
            if (systemBridge != null) {
                systemBridge.signalNative(NativeSystemBridge.NativeSignal.DOWNLOAD_ENABLE, Collections.emptyMap());
            }
        }

        final WhisperSyncController manager = Optional.from(activity, WhisperSyncController.class);
        // Needs both the sync controller component and a lazy manager; the account id passed along
        // may be null when no account is signed in.
        if(manager != null && mMapAccountManager != null) {
            manager.setUserSession(mMapAccountManager.get().getAccount());
        }

    }

    @Override
    public void onActivityStopped(final Activity activity) {
        // Removing the entry before dismissing means the next start begins with no tracked dialog,
        // so the registration check can show one again.
        final Dialog d = mAccountAlertDialog.remove(activity);
        if(d != null) {
          d.dismiss();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * The sign-in UI activity never gets the registration dialog, so the user can register from
     * it.
     */
    private static boolean isRegistrationActivity(final Activity activity) {
        return activity instanceof AuthPortalUIActivity;
    }

    /**
     * Counts as registered when the account library lists at least one account. If it lists none,
     * is absent, or throws a SecurityException, this falls back to Android accounts and returns
     * true if any has the AccountInfoManager account type; an empty library set with one matching
     * Android account gives true.
     */
    private boolean isDeviceRegistered(Context context) {
        if (mMapAccountManager != null) {
            try {
                final Set<String> mapAccounts = mMapAccountManager.get().getAccounts();

                if (mapAccounts != null && !mapAccounts.isEmpty()) {
                    return true;
                }
            } catch (final SecurityException securityException) {
                MapsLog.info(
                        TAG,
                        "Caught SecurityException attempting to fallback to Android AccountManager.",
                        securityException);
            }
        }

        final AccountManager manager = AccountManager.get(context);
        final Account[] accounts = manager.getAccounts();
        for (final Account account : accounts) {
            if (account.type.equals(AccountInfoManager.AMAZON_ACCOUNT_TYPE)) {
                return true;
            }
        }
        return false;
    }
}
