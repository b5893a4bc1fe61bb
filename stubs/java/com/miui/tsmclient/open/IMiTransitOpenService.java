// Stand-in for the Xiaomi wallet's transit-card service (action com.miui.tsmclient.action.TRANSIT_OPEN_SERVICE, package com.miui.tsmclient): the interface of another program's bound service, as its AIDL would
// generate it, with only the methods the app calls. Every call answers a JSON string.
package com.miui.tsmclient.open;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IMiTransitOpenService extends IInterface {
    String getSeid(Map params) throws RemoteException;

    String getServiceStatus(Map params) throws RemoteException;

    String queryCardInfo(Map params) throws RemoteException;

    String issueCard(Map params) throws RemoteException;

    String recharge(Map params) throws RemoteException;

    String deleteCard(Map params) throws RemoteException;

    /** The service side; {@link #asInterface} hands the caller the implementation behind the binder. */
    abstract class Stub extends Binder implements IMiTransitOpenService {
        private static final String DESCRIPTOR = "com.miui.tsmclient.open.IMiTransitOpenService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMiTransitOpenService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, unlike AIDL-generated code, which
            // wraps it in a proxy.
            return local instanceof IMiTransitOpenService ? (IMiTransitOpenService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
