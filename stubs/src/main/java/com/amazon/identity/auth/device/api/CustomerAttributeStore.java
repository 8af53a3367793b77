// Stand-in for the sign-in service's customer attributes (com.amazon.identity.auth.device.api.CustomerAttributeStore).
// The stand-in account lives in a supported country: country of residence "US" and a US
// marketplace. Other accounts have no attributes.
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

import java.util.EnumSet;

public final class CustomerAttributeStore {

    public enum GetAttributeOptions {
        ForceRefresh
    }

    public static final String KEY_VALUE = "value_key";
    public static final String KEY_DEFAULT_VALUE = "default_value_key";

    private CustomerAttributeStore() {
    }

    public static CustomerAttributeStore getInstance(Context context) {
        return new CustomerAttributeStore();
    }

    public MAPFuture<Bundle> getAttribute(String directedId, String key, Callback callback,
            EnumSet<GetAttributeOptions> options) {
        final Bundle result = new Bundle();
        if (MAPAccountManager.STAND_IN_ACCOUNT.equals(directedId)) {
            if ("COR".equals(key)) {
                result.putString(KEY_VALUE, "US");
            } else if ("PFM".equals(key)) {
                result.putString(KEY_VALUE, "US-MARKETPLACE");
            }
        }
        return new MAPFuture<Bundle>() {
            @Override
            public Bundle get() {
                return result;
            }
        };
    }

    public static String getValueOrAttributeDefault(Bundle attribute) {
        if (attribute == null) {
            return null;
        }
        final String value = attribute.getString(KEY_VALUE);
        return value != null ? value : attribute.getString(KEY_DEFAULT_VALUE);
    }
}
