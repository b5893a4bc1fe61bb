// Stand-in for the vivo wallet's bus-card service (action com.vivo.buscard.RemoteService, package com.vivo.wallet): the interface of another program's bound service, as its AIDL would
// generate it, with only the methods the app calls. Every call answers a JSON string.
package com.vivo.buscard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IRemoteNormalBusCardTask extends IInterface {
    String getCardInfo(String issuerId, int dataType) throws RemoteException;

    String getCplc() throws RemoteException;

    String getIssueCardConditions(Map params) throws RemoteException;

    String issueCard(Map params) throws RemoteException;

    String topup(Map params) throws RemoteException;

    String deleteApp(Map params) throws RemoteException;

    /** The service side; {@link #asInterface} hands the caller the implementation behind the binder. */
    abstract class Stub extends Binder implements IRemoteNormalBusCardTask {
        private static final String DESCRIPTOR = "com.vivo.buscard.IRemoteNormalBusCardTask";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteNormalBusCardTask asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IRemoteNormalBusCardTask ? (IRemoteNormalBusCardTask) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
