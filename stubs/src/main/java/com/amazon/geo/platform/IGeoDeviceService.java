// Stand-in for the device platform's key service interface (an AIDL interface). The device's service
// is not present here; Stub.asInterface gives the service's interface only when the bound service
// lives in this process, and null otherwise, so the app sees no key service.
package com.amazon.geo.platform;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IGeoDeviceService extends IInterface {
    void getKeySets(String packageName, List<KeySet> keySets, String version) throws RemoteException;

    void notifyKeysError(String packageName, KeySet keySet, String version) throws RemoteException;

    abstract class Stub extends Binder implements IGeoDeviceService {
        private static final String DESCRIPTOR = "com.amazon.geo.platform.IGeoDeviceService";

        public static IGeoDeviceService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IGeoDeviceService ? (IGeoDeviceService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
